/*
 * Handles two kinds of broadcast. Boot, time, date and timezone changes, and the replacement of
 * this app's own package, make it reschedule the local notification through CGMDataMan and stop
 * there. Any other intent is treated as a fired local notification. It is dropped once while a
 * CGMDataMan flag is set, and also when it has an action, no message or notifications switched
 * off. Otherwise it posts a notification under one fixed ID, so each post replaces the one before
 * it.
 */
package jp.co.calrotec.magicalcoin;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class ReceivedNotification extends BroadcastReceiver {
	private static final int REQUEST_CODE_UNITY_ACTIVITY = 100;
	public static final int ID_NOTIFICATION = 1;
	// 起動完了・時刻変更・パッケージ更新時、およびローカル通知の受信時に呼び出される
	@Override
	public void onReceive(Context context, Intent orgIntent) {
		// 端末起動時・時刻変更時・パッケージ更新時はローカル通知を再設定する
		if(Intent.ACTION_BOOT_COMPLETED.equals(orgIntent.getAction())
				|| Intent.ACTION_TIMEZONE_CHANGED.equals(orgIntent.getAction())
				|| Intent.ACTION_DATE_CHANGED.equals(orgIntent.getAction())
				|| Intent.ACTION_PACKAGE_REPLACED.equals(orgIntent.getAction())
				|| Intent.ACTION_TIME_CHANGED.equals(orgIntent.getAction())){
			if(Intent.ACTION_PACKAGE_REPLACED.equals(orgIntent.getAction())){
				// The data string for a package broadcast has the form "package:<name>", so
				// updates to other apps are ignored and only this app's update reschedules.
				if(orgIntent.getDataString().equals("package:"+context.getPackageName())){
			        CGMDataMan.SetLocalNotification(context,19,0);
				}
			}else{
		        CGMDataMan.SetLocalNotification(context,19,0);
			}
			return;
		}
		
		// The flag is consumed here: the first notification that arrives while it is set is
		// swallowed and the flag is cleared, so later ones go through.
		if(CGMDataMan.GetInitJackPotNotification(context)){
			CGMDataMan.SetInitJackPotLocalNotification(context, false);
			return;
		}
		
		String message = orgIntent.getStringExtra("message");
		String action = orgIntent.getAction();
		
		if(message == null || message.equals("")){
			return;
		}
		
		// Local notification intents carry no action, so any intent with a non-empty action that
		// was not handled above is discarded.
		if(action != null && !action.equals("")){
			return;
		}
		
		if(!CGMDataMan.GetNotificationState(context)){
			return;
		}
		
		// インテントの作成
        Intent intent = new Intent();
        // クラス指定
        intent.setClassName("com.dalritor.inappbilling", "com.dalritor.inappbilling.MainActivity");
        // With a fixed request code and FLAG_UPDATE_CURRENT, each post reuses one PendingIntent
        // and only refreshes its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, REQUEST_CODE_UNITY_ACTIVITY, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(contentIntent);
        builder.setTicker("マジカルコイン");
        builder.setContentText(message);
        builder.setContentTitle("マジカルコイン");
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no drawable named app_icon exists.
        int iconResources_id = resources.getIdentifier("app_icon", "drawable", context.getPackageName());
        builder.setSmallIcon(iconResources_id);
        
        int soundIndex = CGMDataMan.GetSoundCharacterNo(context);
        Uri soundURI = null;
        // Set before the switch so that any stored index outside 0 to 4 falls to the default
        // branch and keeps this first sound.
        int sound_raw_id = context.getResources().getIdentifier("raw/magicalcoin_001_madoka", "raw", context.getPackageName());
        switch (soundIndex) {
		case 0:
	        sound_raw_id = context.getResources().getIdentifier("raw/magicalcoin_001_madoka", "raw", context.getPackageName());
	        break;
		case 1:
	        sound_raw_id = context.getResources().getIdentifier("raw/magicalcoin_001_homura", "raw", context.getPackageName());
	        break;
		case 2:
	        sound_raw_id = context.getResources().getIdentifier("raw/magicalcoin_001_sayaka", "raw", context.getPackageName());
	        break;
		case 3:
	        sound_raw_id = context.getResources().getIdentifier("raw/magicalcoin_001_mami", "raw", context.getPackageName());
			break;
		case 4:
	        sound_raw_id = context.getResources().getIdentifier("raw/magicalcoin_001_kyoko", "raw", context.getPackageName());
			break;
		default:
			break;
		}
        Log.e("NotificationCompat.Builder", "soundId:" + sound_raw_id + "   no: "+soundIndex);
        
        soundURI = Uri.parse("android.resource://"+ context.getPackageName() +"/" + sound_raw_id);
        if (soundURI == null) {
        	Log.e("SoundURI", "Not Found");
        }else{
			Log.e("SoundURI", "Found:" + soundURI);
        }
        builder.setSound(soundURI);
        // Because the ID is fixed, a notification already on screen that gets replaced updates
        // silently, without sound, vibration or lights a second time.
        builder.setOnlyAlertOnce(true);
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
        
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 通知を作成
        manager.notify(ID_NOTIFICATION, builder.build());
	}
}
