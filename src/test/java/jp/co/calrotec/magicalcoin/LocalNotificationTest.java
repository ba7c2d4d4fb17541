/*
 * Tests magicalcoin's daily local notification. CGMDataMan keeps the on/off state, a sound
 * character number and a one-shot jackpot flag, and SetLocalNotification schedules a daily
 * RTC_WAKEUP alarm. ReceivedNotification shows the notification when that alarm fires. It also
 * reschedules the alarm at 19:00 on boot, time, date and time-zone broadcasts, and when this app's
 * own package is replaced.
 */
package jp.co.calrotec.magicalcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Returns the shadow's next pending alarm, or null when none is scheduled. It is read again
	 * after every change rather than cached.
	 */
	private ScheduledAlarm alarm() {
		return shadowOf(am).peekNextScheduledAlarm();
	}

	private void fire() {
		// Hands the alarm's own saved intent straight to a fresh receiver, in place of the alarm
		// actually going off.
		new ReceivedNotification().onReceive(app, shadowOf(alarm().operation).getSavedIntent());
	}

	@Test
	public void settingsAreKept() {
		// Notifications read as on before anything has been stored.
		assertTrue(CGMDataMan.GetNotificationState(app));
		CGMDataMan.SetNotificationState(app, false);
		CGMDataMan.SetSoundCharacterNo(app, 3);
		CGMDataMan.SetInitJackPotLocalNotification(app, true);
		assertFalse(CGMDataMan.GetNotificationState(app));
		assertEquals(3, CGMDataMan.GetSoundCharacterNo(app));
		assertTrue(CGMDataMan.GetInitJackPotNotification(app));
	}

	@Test
	public void alarmIsSetDailyForTheNextHourAndMinute() {
		Calendar now = Calendar.getInstance();
		// Asking for one minute ago makes today's time already past, so the alarm has to land on
		// the next day. For example, at 10:00:30 the request is for 09:59, which gives tomorrow at
		// 09:59, about 23 hours 58 minutes ahead.
		now.add(Calendar.MINUTE, -1);
		CGMDataMan.SetLocalNotification(app, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm().triggerAtTime);
		assertEquals(now.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
		long ahead = alarm().triggerAtTime - System.currentTimeMillis();
		assertTrue(ahead > 22 * 3600 * 1000L && ahead <= 24 * 3600 * 1000L);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm().type);
		assertEquals(24 * 60 * 60 * 1000L, alarm().interval);
	}

	@Test
	public void firingShowsJackpotWithTheCharactersSoundAfterTheInitFlagEatsOne() {
		CGMDataMan.SetLocalNotification(app, 19, 0);
		CGMDataMan.SetSoundCharacterNo(app, 2);
		CGMDataMan.SetInitJackPotLocalNotification(app, true);
		// With the init flag set, the first firing shows nothing and clears the flag. Only the
		// second firing shows the jackpot text.
		fire();
		assertEquals(0, shadowOf(nm).size());
		assertFalse(CGMDataMan.GetInitJackPotNotification(app));
		fire();
		Notification n = shadowOf(nm).getNotification(ReceivedNotification.ID_NOTIFICATION);
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("本日のジャックポット"));
		// Character number 2 maps to the raw resource magicalcoin_001_sayaka. getIdentifier gives
		// 0 for a missing name, hence the check before the URI comparison.
		int sayaka = app.getResources().getIdentifier("magicalcoin_001_sayaka", "raw", app.getPackageName());
		assertTrue(sayaka != 0);
		assertEquals(Uri.parse("android.resource://jp.co.calrotec.magicalcoin/" + sayaka), n.sound);

		nm.cancelAll();
		// With the state off, a firing adds no notification even though the alarm is still
		// scheduled.
		CGMDataMan.SetNotificationState(app, false);
		fire();
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void systemBroadcastsAndOwnUpdateRescheduleAt19() {
		String[] actions = { Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED };
		for (String action : actions) {
			// Each broadcast starts from an empty schedule, so the alarm seen afterwards is the
			// one that broadcast set.
			if (alarm() != null) {
				am.cancel(alarm().operation);
			}
			app.sendBroadcast(new Intent(action));
			// Idling the main looper lets the manifest receiver run for the broadcast just sent.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm().triggerAtTime);
			assertEquals(action, 19, at.get(Calendar.HOUR_OF_DAY));
			assertEquals(0, at.get(Calendar.MINUTE));
		}
		// Robolectric does not match the package: data of the manifest's filter, so the system's part is played here.
		am.cancel(alarm().operation);
		// A replaced package other than this app schedules nothing. Only the app's own package
		// name brings back the daily alarm.
		new ReceivedNotification().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:other.app")));
		assertNull(alarm());
		new ReceivedNotification().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:jp.co.calrotec.magicalcoin")));
		assertEquals(24 * 60 * 60 * 1000L, alarm().interval);
	}
}
