/*
 * Static helpers for GCM push registration, the daily local alarm, and flags in the
 * "magicalcoinPlugin" preferences file. init stores the context used by the notification helpers
 * and starts registration when needed. GCMIntentService.onRegistered then calls regServer, which
 * posts the ID to REGIST_URL and records whether the server accepted it. GetNotificationState is
 * read by GCMIntentService to decide whether an incoming message is shown.
 */
package jp.co.calrotec.magicalcoin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CGMDataMan {
	private static String mRegId = null;
	private static int mSoundCharacter = 0;
	private static boolean mInitFlagForJackPot = false; //ジャックポット用初期化フラグ
	/**
	 * Set only by init; clearHasNotification, pauseAndClearNotification and restartNotification
	 * pass it on, so init must run before them.
	 */
	private static Context _saveContext;

	//通知が来たかどうかのフラグ
	public static void clearHasNotification()
	{
		GCMIntentService.clearNotification(_saveContext);
	}
    public static void setHasNotification(boolean flag)
    {
    }
    public static boolean hasNotification() {
        return false;
    }

    //通知を止める
    public static void pauseAndClearNotification()
    {
    	GCMIntentService.clearNotification(_saveContext);
    	GCMIntentService.pauseNotification(_saveContext);
    }
    //通知を再開
    public static void restartNotification()
    {
    	GCMIntentService.restartNotification(_saveContext);
    }

    //デフォルトの通知セット
	public static void SetLocalNotification(Context context,int hour,int min)
	{
        // The hour and minute are set on the current time, and the seconds and milliseconds stay
        // as they are now.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.setTimeZone(TimeZone.getDefault()); // デフォルトのタイムゾーンを設定
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);

        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeZone(TimeZone.getDefault());

        long targetMillis = calendar.getTimeInMillis();

        long nowMillis = nowCalendar.getTimeInMillis();

        // For hour=21 and min=0 called at 22:30, today's 21:00 is not after now, so one day is
        // added and the first alarm fires tomorrow at 21:00.
        if(targetMillis <=  nowMillis)//現在の時間より過去のとき
        {
        	calendar.add(Calendar.DAY_OF_MONTH, 1);
        	targetMillis = calendar.getTimeInMillis();
        }

        //通知開始
        Log.e("SetLocalNotification", "Start");
        Intent intent = new Intent(context, ReceivedNotification.class);
		intent.putExtra("message", "本日のジャックポット抽選結果が出たよ！皆の外れたコインが1人に集中！アプリを起動してチェック！");
		// Request code 0 and flags 0 give an equal PendingIntent on every call, so cancel removes
		// the alarm from any earlier call and only one daily schedule remains.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		//アラームを登録 １日のインターバルで呼び出し　RTC_WAKEUPにすれば対応機種ではアプリが生きてなくても通知が飛ぶ
		am.setRepeating(AlarmManager.RTC_WAKEUP, targetMillis, AlarmManager.INTERVAL_DAY, sender);
	}

   //通知情報のステータス保存
   public static void SetNotificationState(Context context,boolean flag)
   {
	   SharedPreferences pref;
	   // From API 11 the file is opened with MODE_MULTI_PROCESS so values are reloaded across
	   // processes; older versions use MODE_PRIVATE.
	   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		   pref = context.getSharedPreferences( "magicalcoinPlugin", Context.MODE_MULTI_PROCESS);
		} else {
		    pref = context.getSharedPreferences( "magicalcoinPlugin", Context.MODE_PRIVATE );
		}
	   SharedPreferences.Editor editor = pref.edit();
	   editor.putBoolean("notificationState", flag);
	   editor.commit();
   }
   //キャラNO保存
   public static void SetSoundCharacterNo(Context context,int no)
   {
	   SharedPreferences pref;
	   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		   pref = context.getSharedPreferences( "magicalcoinPlugin", Context.MODE_MULTI_PROCESS);
		} else {
		    pref = context.getSharedPreferences( "magicalcoinPlugin", Context.MODE_PRIVATE );
		}

	   SharedPreferences.Editor editor = pref.edit();
	   editor.putInt("soundCharacterNo", no);
	   editor.commit();
   }
   //キャラNO取得
   public static int GetSoundCharacterNo(Context context)
   {
	   SharedPreferences pref;
	   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		   pref = context.getSharedPreferences( "magicalcoinPlugin", Context.MODE_MULTI_PROCESS);
		} else {
		    pref = context.getSharedPreferences( "magicalcoinPlugin", Context.MODE_PRIVATE );
		}

	   // Returns 0 when nothing has been saved.
	   return pref.getInt("soundCharacterNo",0);
   }//end of GetSoundCharacterNo
   //通知のオンオフ判定
   public static boolean GetNotificationState(Context context)
   {
	   SharedPreferences pref;
	   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		   pref = context.getSharedPreferences( "magicalcoinPlugin", Context.MODE_MULTI_PROCESS);
		} else {
		    pref = context.getSharedPreferences( "magicalcoinPlugin", Context.MODE_PRIVATE );
		}

	   // Defaults to true, so notifications are on until SetNotificationState(context, false) is
	   // called.
	   return pref.getBoolean("notificationState", true);
   }//end of GetNotificationState

   //ジャックポット用ローカル通知セット
   public static void SetInitJackPotLocalNotification(Context context,boolean flag)
   {
	 // Cached in the static field and persisted; unlike the other preference methods this always
	 // opens the file with MODE_PRIVATE.
	 mInitFlagForJackPot = flag;

	 SharedPreferences pref;
	 pref = context.getSharedPreferences( "magicalcoinPlugin", Context.MODE_PRIVATE );
	 SharedPreferences.Editor editor = pref.edit();
	 editor.putBoolean("initLocalNotification", mInitFlagForJackPot);
	 editor.commit();
   }
   //ジャックポットの通知セット
   public static boolean GetInitJackPotNotification(Context context)
   {

     SharedPreferences pref = context.getSharedPreferences( "magicalcoinPlugin", Context.MODE_PRIVATE );
     // Returns false until SetInitJackPotLocalNotification has saved true.
     mInitFlagForJackPot = pref.getBoolean("initLocalNotification", false);
     return mInitFlagForJackPot;
   }

    public static void init(Context context) {
    	_saveContext = context;
        GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);

        String regId = GCMRegistrar.getRegistrationId(context);
        // An empty stored ID becomes null, so the check below treats a device without an ID like
        // one the server does not know.
        if (regId != null && regId.isEmpty()) {
            CGMDataMan.setRegId(null);
        } else {
            CGMDataMan.setRegId(regId);
        }
        if (CGMDataMan.getRegId() == null || !GCMRegistrar.isRegisteredOnServer(context)) {
            CGMDataMan.Register(context);
        }
    }
    public static void Register(Context context) {
        String regId = GCMRegistrar.getRegistrationId(context);
        // Registers with sender PRODUCT_ID when the stored ID is empty or the server has not
        // confirmed it; GCMIntentService receives the new ID in onRegistered.
        if (regId != null && (regId.isEmpty() || !GCMRegistrar.isRegisteredOnServer(context))) {
            GCMRegistrar.register(context, PRODUCT_ID);
        }
    }

    public static void unRegister(Context context) {
        GCMRegistrar.unregister(context);
    }

    public static void setRegId(String regId) {
        mRegId = regId;
    }
    public static String getRegId() {
        return mRegId;
    }

	public static void regServer(Context context, String regid) {
		// device_type is sent as "1". The POST result is stored with setRegisteredOnServer, so a
		// failed post makes the next init register again.
		GCMRegistrar.setRegisteredOnServer(context, sendPost(REGIST_URL, new String[]{"regId", "app_package", "device_type"}, new String[] {regid, context.getPackageName(), String.valueOf(1)}));
	}

	public static void unRregServer(String regid) {
		// The POST result is not used here.
		sendPost(UNREGIST_URL, new String[]{"regId"}, new String[] {regid});
	}

    /**
     * Blocking network call; inputVals must hold at least as many entries as inputKeys.
     */
    public static boolean sendPost(String uri, String[] inputKeys, String[] inputVals) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(uri);
 
        //POSTで送るデータ。「キー」と「値」を追加する。
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        for (int i = 0; i < inputKeys.length; i++) {
            params.add(new BasicNameValuePair(inputKeys[i], inputVals[i]));
        }
 
                try {
            httppost.setEntity(new UrlEncodedFormEntity(params));
            HttpResponse response = httpclient.execute(httppost);
 
            //レスポンスを読み込む
            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            response.getEntity().writeTo(outstr);
 
            //ステータスコードを取得
            return response.getStatusLine().getStatusCode() / 100 == 2;
 
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when encoding or I/O fails; the exception is printed and false is returned.
        return false;
    }

	public static final String PRODUCT_ID = "YOUR_GCM_SENDER_ID"; 

    public static final String REGIST_URL = "http://push.example/app/push/android/push_regdev.php";
    public static final String UNREGIST_URL = "http://push.example/app/push/android/unregister.php";
}
