// Stand-in for the ad SDK: the xapp:// commands that the interstitial page sends.
package com.amoad.amoadsdk;

enum Command {
    close, dialog, reload, toast, resize, ad, wall
}
