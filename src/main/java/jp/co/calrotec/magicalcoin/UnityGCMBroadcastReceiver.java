/*
 * Points the GCM library's broadcast receiver at a fixed service class name, so incoming GCM
 * intents are handed to that service.
 */
package jp.co.calrotec.magicalcoin;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class UnityGCMBroadcastReceiver extends GCMBroadcastReceiver{
	private static final String SERVICE_NAME = "jp.co.calrotec.magicalcoin.GCMIntentService";
	
	@Override
	protected String getGCMIntentServiceClassName(Context context){
		return SERVICE_NAME;
	}
}
