/*
 * Static helpers that open and close web content from an Activity. showWebActivity sets _isOpen
 * and starts WebActivity on the UI thread, passing the URL as the "url" extra. Only the setter
 * clears _isOpen. closeWebActivity detaches _parentLayout from its parent, but this class never
 * assigns that field, so it acts only if other code sets it.
 */
package jp.co.calrotec.magicalcoin;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ShowWebActivity {
	static RelativeLayout _parentLayout;
	
	static boolean _isOpen = false;
	
	public static void setIsShowWebActivity(boolean isopen) {
		_isOpen = isopen;
	}
	
	public static boolean isShowWebActivity() {
		return _isOpen;
	}
	
	public static void showWebActivity(final Activity activity, final String urlStr) {
		_isOpen=true;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Web表示Activityに遷移して、URLを表示してもらう
        		Intent intent = new Intent(activity.getApplicationContext(), WebActivity.class);
    			intent.putExtra("url", urlStr);
    			// 画面遷移
    			activity.startActivity(intent);
			}
		});
	}
	
	public static void closeWebActivity(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(_parentLayout != null) {
					ViewGroup parent = (ViewGroup) _parentLayout.getParent();
					if( parent != null )
					{
						parent.removeView(_parentLayout);
						_parentLayout = null;
					}
				}	
			}
		});
	}
}
