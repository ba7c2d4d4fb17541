package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StoreBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Puts the store's billing stand-in where bindService finds it, as on a device with the store. */
public final class Store {
	public static void install() {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", StoreBillingService.class.getName()),
				Robolectric.setupService(StoreBillingService.class).onBind(bind));
	}
}
