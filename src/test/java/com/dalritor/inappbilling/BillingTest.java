/*
 * Checks IabService, taken from MainActivity, against the Store fake. It covers setup flags and
 * the first inventory, a bind that fails, purchase results delivered through the activity's
 * onActivityResult, a signature that fails verification, consuming with nothing owned, and release
 * followed by a second init.
 */
package com.dalritor.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalritor.inappbilling.util.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.MainLooper;
import testsupport.Store;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * Handed to inAppBillingInit as the app's public key; purchase signatures are verified against
	 * it.
	 */
	static final String KEY = "the app's public key, handed in by the game";
	private MainActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.init();
	}

	private IabService setUpBilling() throws InterruptedException {
		// Installs the store first, then waits until the first inventory query has finished, since
		// setup and the query complete asynchronously.
		Store.install();
		IabService service = activity.getService();
		service.inAppBillingInit(activity, KEY);
		MainLooper.await(service::getInventoryFinished);
		return service;
	}

	@Test
	public void mainActivityHandsOutTheServiceUntilRelease() {
		assertNotNull(activity.getService());
		activity.release();
		assertNull(activity.getService());
	}

	@Test
	public void setupFinishesWithSupportFlagsAndFirstInventory() throws InterruptedException {
		IabService service = setUpBilling();
		assertTrue(service.getSetupFinished());
		assertTrue(service.getSetupResult());
		assertTrue(service.getInAppSupported());
		assertTrue(service.getSubscriptionsSupported());
		assertFalse(service.checkInventoryPurchase(IabService.SKU_GAS));
	}

	/**
	 * declareActionUnbindable makes bindService return false for the billing action, so IabHelper
	 * reports code 3 and neither setup nor inventory finishes.
	 */
	@Test
	public void setupFailsWithoutTheStore() {
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		IabService service = activity.getService();
		service.inAppBillingInit(activity, KEY);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(service.getSetupFinished());
		assertFalse(service.getSetupResult());
		assertFalse(service.getInventoryFinished());
	}

	/**
	 * Two cancelled results traced through handleActivityResult: with RESPONSE_CODE 1 the store's
	 * 1 is reported; with no code, the missing code counts as OK and the cancel becomes -1005.
	 */
	@Test
	public void purchaseIsLaunchedAtTheStoreAndEndsWithTheStoresResult() throws InterruptedException {
		IabService service = setUpBilling();
		service.startPurchaseFlow(activity, IabService.SKU_GAS, IabService.RC_REQUEST, "payload");
		assertEquals(IabService.RC_REQUEST, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		assertFalse(service.getPurchaseFinished());

		activity.onActivityResult(IabService.RC_REQUEST, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		assertTrue(service.getPurchaseFinished());
		assertEquals(1, service.getPurchaseResult());
		assertFalse(service.checkPurchase());

		service.startPurchaseFlow(activity, IabService.SKU_GAS, IabService.RC_REQUEST, "payload");
		activity.onActivityResult(IabService.RC_REQUEST, Activity.RESULT_CANCELED, new Intent());
		assertEquals(IabHelper.IABHELPER_USER_CANCELLED, service.getPurchaseResult());
	}

	/**
	 * Request code 1 is not the pending one, so that result is ignored and the purchase stays open
	 * for the real result. The real result is OK, but its signature does not verify against KEY,
	 * so it ends with -1003 and nothing counts as bought.
	 */
	@Test
	public void paidAnswerWhoseSignatureFailsTheAppsKeyIsNotBought() throws InterruptedException {
		IabService service = setUpBilling();
		service.startPurchaseFlow(activity, IabService.SKU_GAS, IabService.RC_REQUEST, "payload");
		assertFalse(service.handleActivityResult(1, Activity.RESULT_OK, new Intent()));
		activity.onActivityResult(IabService.RC_REQUEST, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"1\",\"productId\":\"gas\",\"developerPayload\":\"payload\",\"purchaseToken\":\"t\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
		assertTrue(service.getPurchaseFinished());
		assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, service.getPurchaseResult());
		assertFalse(service.checkPurchase());
	}

	/**
	 * Both consume calls are expected to end with 6 when nothing is owned. After
	 * inAppBillingRelease the flags read false, and a fresh inAppBillingInit sets up again.
	 */
	@Test
	public void consumingWithNothingOwnedEndsWith6AndReleaseResetsForANewInit() throws InterruptedException {
		IabService service = setUpBilling();
		service.startConsume();
		assertTrue(service.getConsumeFinished());
		assertEquals(6, service.getConsumeResult());
		service.startConsumeById(IabService.SKU_GAS);
		assertEquals(6, service.getConsumeResult());

		service.inAppBillingRelease();
		assertFalse(service.getSetupFinished());
		assertFalse(service.getInventoryFinished());
		assertFalse(service.getInAppSupported());
		service.inAppBillingInit(activity, KEY);
		MainLooper.await(service::getInventoryFinished);
		assertTrue(service.getSetupFinished());
	}
}
