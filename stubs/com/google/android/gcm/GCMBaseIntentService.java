// Replacement for the GCM client library's intent service: turns GCM's broadcasts into the
// callbacks that the push plug-ins implement, and keeps the registration id.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Routes GCM broadcasts to the callbacks, storing the registration id via GCMRegistrar.
 */
public abstract class GCMBaseIntentService extends IntentService {
	/**
	 * Sender ids are ignored in this stub, unlike the GCM library.
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			onMessage(context, intent);
		} else if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			String regId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (intent.getStringExtra("unregistered") != null) {
				String old = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, old);
			} else if (error != null) {
				onError(context, error);
			}
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);
}
