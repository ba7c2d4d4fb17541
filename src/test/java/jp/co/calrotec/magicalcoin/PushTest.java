/*
 * Tests magicalcoin's push flow through testsupport's fake GCM and LocalServer. CGMDataMan.init
 * asks GCM for an id only when it cannot restore one. The id that GCMIntentService receives is
 * stored and posted to /app/push/android/push_regdev.php, and a refused post leaves init asking
 * again. Unregistration posts the old id and leaves an empty string. Incoming messages notify only
 * while the notification setting is on.
 */
package jp.co.calrotec.magicalcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Gcm;
import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private LocalServer server;

	@Before
	public void setUp() throws Exception {
		// LocalServer.get clears the recorded requests and answers of the one shared server and
		// resets its status to 200, so each test starts from a clean record.
		server = LocalServer.get();
		Gcm.installServices();
		// This empties the id that getRegId reports. The first test shows that init can still
		// restore an id whose post succeeded.
		CGMDataMan.setRegId(null);
	}

	/**
	 * Runs init and checks its REGISTER request and sender. It then answers with registration id
	 * id-1 through the app's receiver and GCMIntentService.
	 */
	private void register() throws Exception {
		CGMDataMan.init(app);
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals(CGMDataMan.PRODUCT_ID, request.getStringExtra("sender"));
		Gcm.deliver(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "id-1"));
	}

	@Test
	public void arrivingIdIsKeptAndPostedThenNotAskedForAgain() throws Exception {
		register();
		assertEquals("id-1", CGMDataMan.getRegId());
		assertEquals("POST /app/push/android/push_regdev.php regId=id-1&app_package=jp.co.calrotec.magicalcoin&device_type=1", server.next());
		CGMDataMan.setRegId(null);
		// init brings back id-1 without a new REGISTER request, because the server accepted it.
		CGMDataMan.init(app);
		assertEquals("id-1", CGMDataMan.getRegId());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void idTheServerRefusedIsAskedForAgainAtNextStart() throws Exception {
		// Every post is answered with 500 from here on, so the id never counts as delivered.
		server.status = 500;
		register();
		// Waiting for the refused post ensures init runs only after the failure has been handled.
		server.next();
		CGMDataMan.init(app);
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
	}

	@Test(expected = UnsupportedOperationException.class)
	public void initFailsWithoutGoogleServices() {
		// With the gsf package removed, init throws UnsupportedOperationException instead of
		// registering.
		shadowOf(app.getPackageManager()).deletePackage("com.google.android.gsf");
		CGMDataMan.init(app);
	}

	@Test
	public void unregisterPostsTheIdAndEmptiesIt() throws Exception {
		register();
		server.next();
		CGMDataMan.unRegister(app);
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());
		Gcm.deliver(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "x"));
		assertEquals("POST /app/push/android/unregister.php regId=id-1", server.next());
		assertEquals("", CGMDataMan.getRegId());
	}

	@Test
	public void messageShowsNotificationOnlyWhileSettingIsOnAndClearRemovesIt() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "hello");
		// With the setting off, a delivered message adds no notification.
		CGMDataMan.SetNotificationState(app, false);
		Gcm.deliver(GCMIntentService.class, message);
		assertEquals(0, shadowOf(nm).size());

		CGMDataMan.SetNotificationState(app, true);
		Gcm.deliver(GCMIntentService.class, message);
		Notification n = shadowOf(nm).getNotification(GCMIntentService.ID_NOTIFICATION);
		assertEquals("hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("マジカルコイン", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// The tap intent is resolved through the package manager, so it need not name the class
		// itself; it only has to reach UnityPlayerProxyActivity.
		assertEquals(UnityPlayerProxyActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);

		CGMDataMan.init(app);
		CGMDataMan.clearHasNotification();
		assertEquals(0, shadowOf(nm).size());
		Gcm.deliver(GCMIntentService.class, message);
		// pauseAndClearNotification removes the notification that was just delivered, and
		// restartNotification leaves the setting on.
		CGMDataMan.pauseAndClearNotification();
		assertEquals(0, shadowOf(nm).size());
		CGMDataMan.restartNotification();
		assertTrue(CGMDataMan.GetNotificationState(app));
	}
}
