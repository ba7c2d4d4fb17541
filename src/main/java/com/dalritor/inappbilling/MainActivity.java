/*
 * Unity host activity that owns one IabService and forwards activity results to it, so purchase
 * flows started through getService can complete.
 */
package com.dalritor.inappbilling;

import android.content.Intent;
import android.os.Bundle;

import com.dalritor.inappbilling.debug.Debug;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

	static final String TAG = "InAppBilling";

	private IabService mService = null;

	/**
	 * Must be called before any purchase result arrives, because onActivityResult uses mService
	 * without a null check.
	 */
	public void init()
	{
		mService = new IabService();
	}
	
	public void release()
	{
		mService = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	// We're being returned from the purchase flow
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Debug.log(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Results the helper does not claim go to UnityPlayerActivity.
		if( !mService.handleActivityResult(requestCode, resultCode, data) )
		{
			// Not handled, so pass it on to the superclass
			super.onActivityResult(requestCode, resultCode, data);
		}
		else
		{
			Debug.log(TAG, "onActivityResult handled by IABUtil.");
		}
	}
	

	public IabService getService() {
		return mService;
	}
	
}
