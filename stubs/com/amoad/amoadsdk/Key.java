// Stand-in for the ad SDK (no registry serves it): the parameter names that the interstitial
// screen reads from the ad server's answer and from xapp:// command links.
package com.amoad.amoadsdk;

enum Key {
    command, type, show, hide, interval, text, appKey, name, appendix, marketUrl,
    enabled, freq, maxCount, fromHHMM, toHHMM,
    mondayEnabled, tuesdayEnabled, wednesdayEnabled, thursdayEnabled, fridayEnabled, saturdayEnabled, sundayEnabled,
    minExecCount
}
