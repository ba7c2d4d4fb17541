package jp.co.calrotec.evapuzzlebuster.a;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CGMDataMan {

	public static final String PRODUCT_ID = "YOUR_GCM_SENDER_ID"; 

	public static final String REGIST_URL =   "http://push.example/other_project/evapazzle/push/android/push_regdev.php";
	public static final String UNREGIST_URL = "http://push.example/other_project/evapazzle/push/android/unregister.php";

	static String mRegId = null;

	/**
	 * Set only by init; the notification methods below use it, so init must run before any of
	 * them.
	 */
	private static Context _saveContext;

	public static void setHasNotification(boolean b){
	}

	public static boolean hasNotification(){
		return false;
	}

	// 通知を削除
	public static void clearHasNotification(){
		GCMIntentService.clearNotification(_saveContext);
	}

	// 通知を削除して一時停止
	public static void pauseAndClearNotification(){
		GCMIntentService.clearNotification(_saveContext);
		GCMIntentService.pauseNotification(_saveContext);
	}

	// 通知を再開
	public static void restartNotification(){
		GCMIntentService.restartNotification(_saveContext);
	}

	public static void init(Context c){

		_saveContext = c;

		// Device check
		GCMRegistrar.checkDevice(c);
		// Manifest check
		GCMRegistrar.checkManifest(c);
		String regId = GCMRegistrar.getRegistrationId(c);
		// An empty registration ID is stored as null, so "not registered" has a single form in
		// mRegId.
		if (regId != null && regId.isEmpty()){
			setRegId(null);
		}
		else{
			setRegId(regId);
		}

		// Registration is only requested here. The ID arrives later through
		// GCMIntentService.onRegistered.
		if(getRegId()==null || !GCMRegistrar.isRegisteredOnServer(c)){
			Register(c);
		}
	}
	public static void Register(Context c){
		String regId = GCMRegistrar.getRegistrationId(c);

		// This re-reads the registrar and requests registration only when its stored ID is empty or
		// the server has not taken it. Otherwise it does nothing.
		if (regId != null && (regId.isEmpty() || !GCMRegistrar.isRegisteredOnServer(c))){
			GCMRegistrar.register(c, PRODUCT_ID);
		}
	}

	public static void unRegister(Context c){
		GCMRegistrar.unregister(c);
	}


	public static void setRegId(String regid){
		mRegId=regid;
	}

	public static String getRegId(){
		return mRegId;
	}



	/**
	 * サーバに送信
	 * @param context
	 * @param regId　ID
	 */
	public static void regServer(Context context, String regId) {
		// Names and values are paired by index.
		String[] paramName = {"regId", "app_package" ,"device_type"};
		String[] paramVal = {regId, context.getPackageName(), "1"};
		GCMRegistrar.setRegisteredOnServer(context, sendPost(REGIST_URL, paramName, paramVal));
	}

	/**
	 * サーバに送信
	 * @param regId　ID
	 */
	public static void unRregServer(String regId) {
		String[] paramName = {"regId"};
		String[] paramVal = {regId};
		sendPost(UNREGIST_URL, paramName, paramVal);
	}

	/**
	 * 簡易サーバへPOST送信
	 * @param url 送信先URL
	 * @param paramName パラメータ名
	 * @param paramVal パラメータ値
	 */
	public static boolean sendPost(String url, String[] paramName, String[] paramVal) {

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);

		// The capacity is only a hint; the list grows to paramName.length.
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);

		// paramVal must be at least as long as paramName, or ArrayIndexOutOfBoundsException is
		// thrown.
		for (int i = 0; i < paramName.length; i++)
			nameValuePair.add(new BasicNameValuePair(paramName[i], paramVal[i]));

		// Encoding and network failures are printed and swallowed; they and error statuses return
		// false, so callers can tell that the server did not receive the ID.
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));

			// This blocks until the server answers, so it belongs off the main thread.
			HttpResponse response = httpclient.execute(httppost);

			// レスポンスの取り出し
			ByteArrayOutputStream outstr = new ByteArrayOutputStream();
			response.getEntity().writeTo(outstr);

			return response.getStatusLine().getStatusCode() / 100 == 2;
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
