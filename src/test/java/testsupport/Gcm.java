package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowService;

/** Plays Google's services on the device and its push server. */
public final class Gcm {
	public static void installServices() {
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).installPackage(gsf);
	}

	/** Sends GCM's broadcast, then runs the given service on what the app's receiver hands it, to its end. */
	public static void deliver(Class<? extends Service> service, Intent broadcast) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(broadcast.addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			if (started.getComponent() != null && started.getComponent().getClassName().equals(service.getName())) {
				ShadowService shadow = shadowOf(Robolectric.buildService(service, started).create().startCommand(0, 1).get());
				MainLooper.await(() -> shadow.getStopSelfId() == 1);
			}
		}
	}
}
