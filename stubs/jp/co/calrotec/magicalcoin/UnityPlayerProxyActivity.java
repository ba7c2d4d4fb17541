// Stand-in for the proxy activity that Unity generates in the game's own package: Unity itself is
// not rebuilt. The push notification's tap opens it; here it is a plain Activity.
package jp.co.calrotec.magicalcoin;

import android.app.Activity;

public class UnityPlayerProxyActivity extends Activity {
}
