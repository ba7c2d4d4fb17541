package com.amoad.amoadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import testsupport.LocalServer;
import testsupport.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
	/**
	 * Enabled with every weekday flag on, so the day rule passes on whatever day the test runs.
	 * Its first 13 characters are "enabled=true&".
	 */
	static final String ALL_DAYS = "enabled=true&mondayEnabled=true&tuesdayEnabled=true&wednesdayEnabled=true"
			+ "&thursdayEnabled=true&fridayEnabled=true&saturdayEnabled=true&sundayEnabled=true";
	private LocalServer server;

	@Before
	public void setUp() throws Exception {
		server = LocalServer.get();
		AMoAdSdkInterstitialActivity.interstitialParam = null;
	}

	/** Sets the ad server (null: none) and its answer, then launches the screen as the game does and waits for its choice. */
	private AMoAdSdkInterstitialActivity launch(String answer, boolean callback, String forced) throws InterruptedException {
		// Without an answer no ServerUrl is set, so the activity has no server to ask.
		Bundle metaData = new Bundle();
		metaData.putString("com.amoad.amoadsdk.AppKey", "app-key");
		if (answer != null) {
			metaData.putString("com.amoad.amoadsdk.ServerUrl", "http://ads.example");
			server.answers.put("/interstitial/param", answer);
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("jp.co.calrotec.magicalcoin").applicationInfo.metaData = metaData;
		Intent intent = new Intent().putExtra(AMoAdSdkInterstitialActivity.INTENT_FLAME_KEY, "portrait")
				.putExtra(AMoAdSdkInterstitialActivity.INTENT_FORCED_KEY, forced);
		if (callback) {
			intent.putExtra(AMoAdSdkInterstitialActivity.INTENT_CALLBACK_PACKAGE_KEY, "jp.co.calrotec.magicalcoin")
					.putExtra(AMoAdSdkInterstitialActivity.INTENT_CALLBACK_CLASS_KEY, "com.dalritor.inappbilling.MainActivity");
		}
		AMoAdSdkInterstitialActivity a = Robolectric.buildActivity(AMoAdSdkInterstitialActivity.class, intent).setup().get();
		// Waits until the activity has either finished or loaded a URL into its interstitial
		// WebView.
		MainLooper.await(() -> a.isFinishing() || (a.interstitialWebView != null && shadowOf(a.interstitialWebView).getLastLoadedUrl() != null));
		return a;
	}

	/**
	 * A run callback shows as a finishing screen that has started the callback class with
	 * ACTION_MAIN.
	 */
	private static void assertCallback(AMoAdSdkInterstitialActivity a) {
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("com.dalritor.inappbilling.MainActivity", next.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, next.getAction());
	}

	/**
	 * Without a server the callback runs, and enabled=false wins even when forced is "true".
	 * Without callback extras the screen just finishes and starts nothing. ALL_DAYS.substring(13)
	 * drops "enabled=true&", so only the day flags follow enabled=false.
	 */
	@Test
	public void withoutServerOrWithDisabledAnswerTheCallbackRunsOrTheScreenCloses() throws Exception {
		assertCallback(launch(null, true, "false"));
		assertCallback(launch("enabled=false&" + ALL_DAYS.substring(13), true, "true"));
		AMoAdSdkInterstitialActivity a = launch("enabled=false", false, "true");
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * The page URL is the server URL plus /interstitial/page with appKey and flame. The second
	 * launch keeps interstitialParam, so both counters reach 2 with no new server request.
	 */
	@Test
	public void enabledAnswerShowsThePageWithTheExtrasOnceADayLoaded() throws Exception {
		AMoAdSdkInterstitialActivity a = launch(ALL_DAYS, true, "false");
		assertEquals("http://ads.example/interstitial/page?appKey=app-key&flame=portrait", shadowOf(a.interstitialWebView).getLastLoadedUrl());
		assertEquals(1, Util.getShowCount(a));
		assertEquals("GET /interstitial/param?appKey=app-key ", server.next());
		a = launch(ALL_DAYS, true, "false");
		assertEquals(2, Util.getShowCount(a));
		assertEquals(2, Util.getExecCount(a));
		assertNull(server.requests.poll());
	}

	@Test
	public void unmetRulesRunTheCallbackUnlessForced() throws Exception {
		// Builds an hour window that the current minute is outside of. Before noon, for example
		// 09:30 gives 930, and a window starting at 23:58 has not begun; from noon on, a window
		// ending at 00:01 is already over.
		int hhmm = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 100 + Calendar.getInstance().get(Calendar.MINUTE);
		String hours = hhmm < 1200 ? "&fromHHMM=2358" : "&toHHMM=1";
		// Each answer breaks one rule: the hour window, an execution count of 99, or no day
		// enabled.
		String[] answers = { ALL_DAYS + hours, ALL_DAYS + "&minExecCount=99", "enabled=true" };
		for (String answer : answers) {
			AMoAdSdkInterstitialActivity.interstitialParam = null;
			assertCallback(launch(answer, true, "false"));
		}
		AMoAdSdkInterstitialActivity.interstitialParam = null;
		// A forced "true" shows the page even though no day is enabled.
		assertTrue(shadowOf(launch("enabled=true", true, "true").interstitialWebView).getLastLoadedUrl() != null);
		AMoAdSdkInterstitialActivity.interstitialParam = null;
		// Two shows already counted exceed maxCount=1, so the callback runs.
		Util.setShowCount(RuntimeEnvironment.getApplication(), 2);
		assertCallback(launch(ALL_DAYS + "&maxCount=1", true, "false"));
	}

	@Test
	public void pageCommandsAndLinks() throws Exception {
		AMoAdSdkInterstitialActivity a = launch(ALL_DAYS, true, "false");
		server.next();
		WebView web = a.interstitialWebView;
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "xapp://toast?text=hi"));
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		client.shouldOverrideUrlLoading(web, "xapp://ad?appKey=k&name=n&appendix=x");
		assertEquals("GET /click?appKey=k&name=n&appendix=x ", server.next());
		client.shouldOverrideUrlLoading(web, "xapp://wall");
		assertEquals(AMoAdSdkWallActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// After the page is replaced, reload with interval 0 loads the interstitial page again
		// once the main looper runs, and resize and dialog leave that result in place.
		web.loadUrl("about:blank");
		client.shouldOverrideUrlLoading(web, "xapp://reload?interval=0");
		client.shouldOverrideUrlLoading(web, "xapp://resize");
		client.shouldOverrideUrlLoading(web, "xapp://dialog?type=loading&show=true");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://ads.example/interstitial/page?appKey=app-key&flame=portrait", shadowOf(web).getLastLoadedUrl());

		String[][] links = { { "https://play.google.com/store/apps/details?id=p", "market://details?id=p" },
				{ "https://market.android.com/details?id=m", "market://details?id=m" },
				{ "market://details?id=d", "market://details?id=d" }, { "http://other.example/x", "http://other.example/x" } };
		for (String[] link : links) {
			assertTrue(client.shouldOverrideUrlLoading(web, link[0]));
			assertEquals(link[0], shadowOf(a.hiddenWebView).getLastLoadedUrl());
			shadowOf(a.hiddenWebView).getWebViewClient().shouldOverrideUrlLoading(a.hiddenWebView, link[0]);
			Intent view = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(link[1], view.getDataString());
		}
		// With checkActivities on, starting an activity that no app resolves throws, yet an
		// unknown scheme is still reported as handled.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(shadowOf(a.hiddenWebView).getWebViewClient().shouldOverrideUrlLoading(a.hiddenWebView, "nosuchapp://x"));
		client.shouldOverrideUrlLoading(web, "xapp://close");
		assertCallback(a);
	}
}
