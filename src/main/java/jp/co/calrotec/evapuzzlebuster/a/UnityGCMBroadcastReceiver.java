/*
 * Routes incoming GCM broadcasts to GCMIntentService by returning its fully qualified class name
 * from the library's lookup hook.
 */
package jp.co.calrotec.evapuzzlebuster.a;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class UnityGCMBroadcastReceiver extends GCMBroadcastReceiver{

	private static final String SERVICE_NAME = "jp.co.calrotec.evapuzzlebuster.a.GCMIntentService";
	
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return SERVICE_NAME;
	}
	
}
