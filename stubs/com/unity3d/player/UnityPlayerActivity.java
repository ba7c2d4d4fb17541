// Stand-in for Unity's player activity: Unity itself is not rebuilt. The plug-ins' activities
// extend it, and here it is a plain Activity so that they compile and start.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
