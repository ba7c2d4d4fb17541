/*
 * Each test drives one program's public entry points in order and prints what it observed with an
 * "[example]" prefix instead of asserting. Background work is let through by idle. testsupport
 * supplies the store (Store), push delivery (Gcm) and a local HTTP server (LocalServer).
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.amoad.amoadsdk.AMoAdSdkInterstitialActivity;
import com.dalritor.inappbilling.IabService;
import com.dalritor.inappbilling.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.calrotec.evacoin.decomeutil.DecomeUtilMain;
import jp.co.calrotec.evajigsaw.wallpaper.PrivilegeImageUtil;
import jp.co.calrotec.googleutil.Analystics;
import jp.co.calrotec.magicalcoin.CGMDataMan;
import jp.co.calrotec.magicalcoin.ShowWebActivity;
import testsupport.Gcm;
import testsupport.LocalServer;
import testsupport.Store;

/**
 * Does Unity's part: Android launches each program's activity, then the calls a game makes follow.
 * Run one program with the README's command, e.g. mvn test -Dtest=Example#billing.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Fifty rounds of a 10 ms sleep, each followed by draining the main looper, about 500 ms in
	 * all. This lets work posted from background threads, such as IabHelper's listener posts, run.
	 */
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void print(String what, Object value) {
		System.out.println("[example] " + what + ": " + value);
	}

	/**
	 * Text of the first posted notification, or "none" when nothing is posted.
	 */
	private String notification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).size() == 0 ? "none" : String.valueOf(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void billing() throws Exception {
		Store.install();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.init();
		IabService service = activity.getService();
		// The key is handed in as the game would hand it in; idle then lets setup and the first
		// inventory query finish.
		service.inAppBillingInit(activity, "the app's public key");
		idle();
		print("setup finished / result", service.getSetupFinished() + " / " + service.getSetupResult());
		print("inapp / subs supported", service.getInAppSupported() + " / " + service.getSubscriptionsSupported());
		print("inventory finished", service.getInventoryFinished());
		service.startPurchaseFlow(activity, "gas", 10001, "payload");
		// A cancelled result with RESPONSE_CODE 1 goes through the activity to the service, so the
		// printed purchase result is 1 and nothing is bought.
		shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		print("purchase finished / result / bought", service.getPurchaseFinished() + " / " + service.getPurchaseResult() + " / " + service.checkPurchase());
		print("owns gas", service.checkInventoryPurchase("gas"));
		service.startConsume();
		print("consume finished / result", service.getConsumeFinished() + " / " + service.getConsumeResult());
		service.startConsumeById("gas");
		print("consume by id result", service.getConsumeResult());
		// Billing is released before the activity, after which getService prints null.
		service.inAppBillingRelease();
		activity.release();
		print("released, service", activity.getService());
	}

	@Test
	public void jigsaw() {
		Activity activity = Robolectric.buildActivity(jp.co.calrotec.evajigsaw.wallpaper.MainActivity.class).setup().get();
		print("jigsaw activity started", !activity.isFinishing());
		print("saveImage(1, 7, privilege)", PrivilegeImageUtil.saveImage(activity, 1, 7, "privilege"));
		print("saveImage(2, 13, none)", PrivilegeImageUtil.saveImage(activity, 2, 13, "none"));
	}

	@Test
	public void decome() {
		String path = DecomeUtilMain.getOutputPath();
		print("output path", path);
		// The gallery registration uses a file name under the path that getOutputPath returned.
		DecomeUtilMain.setGallery(app, path + "deco.gif");
		print("gallery registration", path + "deco.gif");
	}

	@Test
	public void magicalcoin() throws Exception {
		LocalServer server = LocalServer.get();
		Gcm.installServices();
		Activity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		CGMDataMan.init(game);
		// A REGISTRATION intent with registration_id delivers the id, and the push server's first
		// request is printed next to it.
		Gcm.deliver(jp.co.calrotec.magicalcoin.GCMIntentService.class, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "example-id"));
		print("regId / push server got", CGMDataMan.getRegId() + " / " + server.next());
		Gcm.deliver(jp.co.calrotec.magicalcoin.GCMIntentService.class, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Hello"));
		print("notification", notification());
		CGMDataMan.clearHasNotification();
		print("after clearHasNotification", notification());
		CGMDataMan.SetSoundCharacterNo(game, 1);
		CGMDataMan.SetNotificationState(game, true);
		print("sound character / notifications on", CGMDataMan.GetSoundCharacterNo(game) + " / " + CGMDataMan.GetNotificationState(game));
		CGMDataMan.SetLocalNotification(game, 19, 0);
		// The alarm is read back from the shadow AlarmManager as the next scheduled one.
		print("daily alarm at", new java.util.Date(shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().triggerAtTime));
		ShowWebActivity.showWebActivity(game, "https://example.com/");
		idle();
		// showWebActivity only starts an Intent, so the test builds WebActivity from that Intent
		// itself, as Android would.
		Intent web = shadowOf(game).getNextStartedActivity();
		Activity page = Robolectric.buildActivity(jp.co.calrotec.magicalcoin.WebActivity.class, web).setup().get();
		print("web page open / url", ShowWebActivity.isShowWebActivity() + " / " + web.getStringExtra("url"));
		// closeWebActivity removes the layout that WebActivity published, so the printed child
		// count of the content view shows the result.
		ShowWebActivity.closeWebActivity(page);
		idle();
		print("page children after close", ((ViewGroup) page.findViewById(android.R.id.content)).getChildCount());
		CGMDataMan.unRegister(game);
		// An "unregistered" REGISTRATION intent follows unRegister. The regId is printed in quotes
		// so that an empty value stays visible.
		Gcm.deliver(jp.co.calrotec.magicalcoin.GCMIntentService.class, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "x"));
		print("regId after unregister / push server got", "'" + CGMDataMan.getRegId() + "' / " + server.next());
	}

	@Test
	public void evapuzzlebuster() throws Exception {
		LocalServer server = LocalServer.get();
		Gcm.installServices();
		// The same push flow as magicalcoin, with this program's own CGMDataMan and service,
		// initialised with the Application instead of an activity.
		jp.co.calrotec.evapuzzlebuster.a.CGMDataMan.init(app);
		Gcm.deliver(jp.co.calrotec.evapuzzlebuster.a.GCMIntentService.class, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "example-id"));
		print("regId / push server got", jp.co.calrotec.evapuzzlebuster.a.CGMDataMan.getRegId() + " / " + server.next());
		Gcm.deliver(jp.co.calrotec.evapuzzlebuster.a.GCMIntentService.class, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Hello"));
		print("notification", notification());
		jp.co.calrotec.evapuzzlebuster.a.CGMDataMan.pauseAndClearNotification();
		print("after pauseAndClearNotification", notification());
	}

	@Test
	public void analytics() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Analystics.sendEventToGoogleAnalystics(activity, "Title");
		Analystics.sendDistributionToGoogleAnalytics(activity, 1, "42");
		// Counts log lines under the GAServiceManager tag as the number of dispatched hits.
		print("dispatched", org.robolectric.shadows.ShadowLog.getLogsForTag("GAServiceManager").size() + " hits");
	}

	@Test
	public void interstitial() throws Exception {
		LocalServer server = LocalServer.get();
		// The same all-days enabled answer as in InterstitialTest, so the page is shown on any
		// day.
		server.answers.put("/interstitial/param", "enabled=true&mondayEnabled=true&tuesdayEnabled=true&wednesdayEnabled=true"
				+ "&thursdayEnabled=true&fridayEnabled=true&saturdayEnabled=true&sundayEnabled=true");
		Bundle settings = new Bundle();
		settings.putString("com.amoad.amoadsdk.AppKey", "example-app");
		settings.putString("com.amoad.amoadsdk.ServerUrl", "http://ads.example");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = settings;
		Intent intent = new Intent().putExtra(AMoAdSdkInterstitialActivity.INTENT_FLAME_KEY, "portrait")
				.putExtra(AMoAdSdkInterstitialActivity.INTENT_CALLBACK_PACKAGE_KEY, app.getPackageName())
				.putExtra(AMoAdSdkInterstitialActivity.INTENT_CALLBACK_CLASS_KEY, MainActivity.class.getName());
		AMoAdSdkInterstitialActivity ad = Robolectric.buildActivity(AMoAdSdkInterstitialActivity.class, intent).setup().get();
		idle();
		print("ad server got", server.next());
		View root = ad.findViewById(android.R.id.content);
		// Walks the first child three levels down from the content view to reach the WebView, so
		// it depends on the ad activity's view nesting.
		WebView web = (WebView) ((ViewGroup) ((ViewGroup) ((ViewGroup) root).getChildAt(0)).getChildAt(0)).getChildAt(0);
		print("page shown", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xapp://close");
		print("after xapp://close, started", shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
	}
}
