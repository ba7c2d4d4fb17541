// Stand-in for the ad SDK's ad wall: a plain screen.
package com.amoad.amoadsdk;

import android.app.Activity;

public class AMoAdSdkWallActivity extends Activity {
}
