/*
 * Turns GCM callbacks into registration bookkeeping and a status-bar notification. onRegistered
 * stores the new ID in CGMDataMan and posts it to the registration server, and CGMDataMan records
 * that POST's success with GCMRegistrar. onUnregistered posts the old ID to the unregister
 * endpoint and then clears the stored ID. onMessage shows one notification under a fixed ID, which
 * clearNotification can cancel later.
 */
package jp.co.calrotec.evapuzzlebuster.a;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.dalritor.inappbilling.MainActivity;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * 通知ID
	 */
	public final static int ID_NOTIFICATION = 1;

    private static final int REQUEST_CODE_UNITY_ACTIVITY = 1001;

	public GCMIntentService(){		
		// Uses the same sender ID constant that CGMDataMan.Register passes to
		// GCMRegistrar.register.
		super(CGMDataMan.PRODUCT_ID);
	}

	@Override
	public void onRegistered(Context context, String registrationId) {
		CGMDataMan.setRegId(registrationId);
		CGMDataMan.regServer(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		CGMDataMan.unRregServer(registrationId);
		// Stores an empty string rather than null, so getRegId returns "" until init or
		// onRegistered sets it again.
		CGMDataMan.setRegId("");

	}

	@Override
	public void onError(Context context, String errorId) {
	}

	public static void pauseNotification(Context context){
	}

	public static void restartNotification(Context context){
	}
	
	//通知を削除
	public static void clearNotification(Context context){
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// ID指定で消す
		notificationManager.cancel(ID_NOTIFICATION);
	}

	@Override
	protected void onMessage(Context orgContext, Intent orgIntent){
		
		String message = orgIntent.getStringExtra("message"); // メッセージ取得

		Intent intent = new Intent(this, MainActivity.class);
		// A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes it
		// on every message.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, REQUEST_CODE_UNITY_ACTIVITY,intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder =  new NotificationCompat.Builder(getApplicationContext());
		
			
		builder.setContentIntent(pendingIntent);
		builder.setTicker("EVAパズル");
		
			
		builder.setContentText(message);
		
		builder.setContentTitle("EVAパズル");
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);

		Resources res = getResources();
		// The icon is looked up by name at runtime, and getIdentifier returns 0 if this package
		// has no drawable named app_icon.
		int iconId = res.getIdentifier("app_icon","drawable",getPackageName());

		builder.setSmallIcon(iconId);
		builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Each message replaces the previous notification under ID_NOTIFICATION instead of
		// stacking.
		nm.notify(ID_NOTIFICATION, builder.build());
		
		CGMDataMan.setHasNotification(true);

	}


}
