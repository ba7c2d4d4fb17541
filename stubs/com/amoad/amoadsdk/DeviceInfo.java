// Stand-in for the ad SDK: the screen's client height and its ratio to a 480-pixel-high design.
package com.amoad.amoadsdk;

import android.app.Activity;
import android.util.DisplayMetrics;

class DeviceInfo {
    final float clientHeight;
    final float raitoY;

    DeviceInfo(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        clientHeight = dm.heightPixels;
        raitoY = clientHeight / 480f;
    }
}
