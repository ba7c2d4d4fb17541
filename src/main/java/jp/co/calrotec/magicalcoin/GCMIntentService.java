package jp.co.calrotec.magicalcoin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * GCM service that mirrors registration changes into CGMDataMan and shows each incoming message as
 * a single notification, unless the user has turned notifications off in the stored preferences.
 * Tapping the notification opens the Unity proxy activity.
 */
public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        // The sender ID must be the same one CGMDataMan.Register passes to GCMRegistrar.register.
        super(CGMDataMan.PRODUCT_ID);
    }
    @Override
    public void onRegistered(Context context, String registrationId) {
        CGMDataMan.setRegId(registrationId);
        CGMDataMan.regServer(context, registrationId);
    }
    
    @Override
    protected void onUnregistered(Context context, String registrationId) {
    	// The server is told first, then the cached ID is set to an empty string.
    	CGMDataMan.unRregServer(registrationId);
    	CGMDataMan.setRegId("");
    }
    
    @Override
    public void onError(Context context, String errorId) {
    }
    

    private static final int REQUEST_CODE_UNITY_ACTIVITY = 1001;

    // ID for the notification
    public static final int ID_NOTIFICATION = 1;
    
    public static void pauseNotification(Context context)
    {

    }
    public static void restartNotification(Context context)
    {

    }

    /**
     * Cancels only the notification with ID_NOTIFICATION, the ID that onMessage always posts
     * under.
     */
    public static void clearNotification(Context context) {
        NotificationManager notificationManager = 
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(ID_NOTIFICATION);
    }

    @Override
    protected void onMessage(Context orgContext, Intent orgIntent) {
        
        //branch by notificationFlag
        if(!CGMDataMan.GetNotificationState(orgContext)) {
            return;
        }
        
    	String str = orgIntent.getStringExtra("message");// data from gcm server

    	    	
    	Intent intent = new Intent();
    	// The activity is named explicitly by package and class.
    	intent.setClassName("jp.co.calrotec.magicalcoin", "jp.co.calrotec.magicalcoin.UnityPlayerProxyActivity");
    	
    	// FLAG_UPDATE_CURRENT with the fixed request code 1001 reuses one PendingIntent and
    	// updates it on each message.
    	PendingIntent contentIntent = PendingIntent.getActivity(this, REQUEST_CODE_UNITY_ACTIVITY, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext());
        builder.setContentIntent(contentIntent) ;
        builder.setTicker("マジカルコイン");
        builder.setContentText(str);
        builder.setContentTitle("マジカルコイン");
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);

        Resources res = getResources();
        // The icon is looked up at runtime by the name "app_icon" among the package's drawables.
        builder.setSmallIcon(res.getIdentifier("app_icon", "drawable", this.getPackageName()));
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
    	
    	NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    	// Every message uses the same ID, so a new one replaces the notification already showing.
    	nm.notify(ID_NOTIFICATION, builder.build());

        CGMDataMan.setHasNotification(true);
    }
}
