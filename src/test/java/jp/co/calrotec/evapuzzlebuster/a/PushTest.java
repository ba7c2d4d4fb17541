/*
 * Runs this package's push flow through testsupport's fake GCM and LocalServer. Registration posts
 * the new id to a path under /other_project/evapazzle while still sending the magicalcoin package
 * name. Unregistration posts the old id and empties the stored one. An incoming message raises a
 * notification that opens com.dalritor.inappbilling.MainActivity.
 */
package jp.co.calrotec.evapuzzlebuster.a;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalritor.inappbilling.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Gcm;
import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Each test installs the Google services package and clears the stored id, so that
		// CGMDataMan.init starts from no registration.
		Gcm.installServices();
		CGMDataMan.setRegId(null);
	}

	@Test
	public void registrationAndUnregistrationArePostedAndKept() throws Exception {
		LocalServer server = LocalServer.get();
		CGMDataMan.init(app);
		// init sends its REGISTER request as a started service, with PRODUCT_ID as the sender
		// extra.
		assertEquals(CGMDataMan.PRODUCT_ID, shadowOf(app).getNextStartedService().getStringExtra("sender"));
		Gcm.deliver(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "id-2"));
		assertEquals("id-2", CGMDataMan.getRegId());
		// The server records method, URI and form body as one line. next takes these lines in
		// arrival order and waits up to ten seconds for one.
		assertEquals("POST /other_project/evapazzle/push/android/push_regdev.php regId=id-2&app_package=jp.co.calrotec.magicalcoin&device_type=1", server.next());

		CGMDataMan.unRegister(app);
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());
		Gcm.deliver(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "x"));
		assertEquals("POST /other_project/evapazzle/push/android/unregister.php regId=id-2", server.next());
		// After unregistration the id reads as an empty string, not null.
		assertEquals("", CGMDataMan.getRegId());
	}

	@Test
	public void messageNotificationOpensMainActivityAndClearRemovesIt() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "hi");
		Gcm.deliver(GCMIntentService.class, message);
		Notification n = shadowOf(nm).getNotification(GCMIntentService.ID_NOTIFICATION);
		assertEquals("hi", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// clearHasNotification is exercised only after init. After that, pausing and then
		// restarting must not bring back the notification that was cleared.
		CGMDataMan.init(app);
		CGMDataMan.clearHasNotification();
		assertEquals(0, shadowOf(nm).size());
		Gcm.deliver(GCMIntentService.class, message);
		CGMDataMan.pauseAndClearNotification();
		CGMDataMan.restartNotification();
		assertEquals(0, shadowOf(nm).size());
	}
}
