/*
 * Binds to the store's billing service and wraps the version-3 calls an app needs: support check,
 * owned-item inventory, purchase and consume. startSetup must have connected, so that mService is
 * set, before the other calls; dispose unbinds and clears that state. queryInventoryAsync and
 * consumeAsync make the blocking service calls on a new thread and post the listener call to the
 * main thread through mHandler. A purchase is split in two: launchPurchaseFlow opens the store
 * screen and remembers the request code and listener. The activity must then pass its result to
 * handleActivityResult, which checks the signature with verifyPurchase before reporting the
 * purchase.
 */
package com.dalritor.inappbilling.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.dalritor.inappbilling.debug.Debug;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * ストアの In-App Billing サービス（バージョン 3）との通信を行う。
 * 購入情報の署名はアプリの公開鍵で検証する。
 */
public class IabHelper {
	static final String TAG = "IabHelper";

	/**
	 * 0 and 3 are the store's own codes. The negative codes are produced only by this helper, and
	 * IabResult treats every code except 0 as failure.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	/**
	 * Sent as the version argument on every service call. ITEM_TYPE_SUBS is used only for the
	 * support check; every other typed call uses ITEM_TYPE_INAPP.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String ITEM_TYPE_SUBS = "subs";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Bound to the main looper, so listeners of the async methods run on the main thread and not
	 * on the worker thread that made the service call.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null until onServiceConnected, and set back to null on disconnect and in dispose.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Set only after a successful support check in onServiceConnected. dispose resets mSetupDone
	 * but leaves the two support flags as they were.
	 */
	private boolean mSetupDone = false;
	private boolean mInAppSupported = false;
	private boolean mSubscriptionsSupported = false;

	/**
	 * State of the one pending purchase. handleActivityResult only reacts while the listener is
	 * non-null and the request code matches.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept, so the helper holds no activity and binding and
		// unbinding go through the same context.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The connection's callback reports success or a failed check. startSetup reports to the
		// listener itself only when binding fails.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				String packageName = mContext.getPackageName();
				try {
					// A non-OK in-app answer ends setup with the store's code and leaves
					// mSetupDone false.
					int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
						return;
					}
					mInAppSupported = true;
					// Subscription support is optional: a non-OK answer here only leaves the flag
					// false, and setup still succeeds.
					mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
					mSetupDone = true;
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
					return;
				}
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When binding fails, the connection is dropped so dispose will not try to unbind it, and
		// the failure is reported as code 3.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public boolean isSetup() {
		return mSetupDone;
	}

	public boolean inAppSupported() {
		return mInAppSupported;
	}

	public boolean subscriptionsSupported() {
		return mSubscriptionsSupported;
	}

	public void dispose() {
		mSetupDone = false;
		// A second dispose, or one after a failed bind, skips unbinding because mServiceConn is
		// already null.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
		}
		mService = null;
		mPurchaseListener = null;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				// The listener gets this Inventory only on success. On any failure it gets null,
				// even if some purchases were already added.
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					result = queryPurchases(inv);
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalResult.isSuccess() ? inv : null);
					}
				});
			}
		}).start();
	}

	private IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException {
		String continueToken = null;
		do {
			// Pages through owned in-app items. Each Bundle may carry a continuation token that is
			// sent back to fetch the next page, and an absent or empty token ends the loop. For
			// example, a first page with token "p2" leads to a second call with "p2"; a second
			// page without a token returns OK.
			Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(ownedItems);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			// The two lists are parallel: the signature at index i belongs to the purchase data at
			// index i.
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			if (purchaseDataList == null || signatureList == null) {
				return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
			}
			for (int i = 0; i < purchaseDataList.size(); ++i) {
				// One failed signature stops the whole query with -1003, and no later page is
				// fetched.
				if (!verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
					return new IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase signature verification FAILED.");
				}
				// Inventory keys by SKU, so a later purchase of the same SKU replaces an earlier
				// one.
				inv.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
			}
			continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		} while (continueToken != null && !continueToken.isEmpty());
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			// A non-OK answer from getBuyIntent is reported at once, and no purchase is left
			// pending.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The request code and listener are stored before the screen starts, so the result can
			// be matched in handleActivityResult.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/** 購入画面の結果を処理する。このリクエストコードでなければ false。 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A missing listener also returns false. The listener is cleared before any callback, so
		// each launch is answered at most once, and a launchPurchaseFlow started from inside the
		// callback keeps its own listener.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A missing extras Bundle or a missing RESPONSE_CODE counts as OK through getResponseCode.
		int responseCode = getResponseCode(data.getExtras());
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (resultCode != Activity.RESULT_OK || responseCode != BILLING_RESPONSE_RESULT_OK) {
			// The store's code wins when it is not OK; otherwise a screen result other than
			// RESULT_OK means cancellation. For example, RESULT_CANCELED with RESPONSE_CODE 1
			// reports 1, and RESULT_CANCELED with no code reports -1005.
			int response = (responseCode != BILLING_RESPONSE_RESULT_OK) ? responseCode : IABHELPER_USER_CANCELLED;
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase not completed."), null);
		} else if (purchaseData == null || dataSignature == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
		} else if (!verifyPurchase(purchaseData, dataSignature)) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
		} else {
			try {
				// Purchase parses the JSON here, so data that passed verification but is not valid
				// JSON is reported as -1002.
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData, dataSignature));
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	// レスポンスコードが無ければ OK とみなす（ストアの仕様）
	static int getResponseCode(Bundle b) {
		// Boxed numbers of any type are accepted, and a value of another type, such as a String,
		// gives -1002. For example, Integer 1 returns 1, and a null Bundle returns 0.
		Object o = (b == null) ? null : b.get("RESPONSE_CODE");
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		return (o == null) ? BILLING_RESPONSE_RESULT_OK : IABHELPER_BAD_RESPONSE;
	}

	// 購入データの署名をアプリの公開鍵で検証する
	boolean verifyPurchase(String signedData, String signature) {
		try {
			// The key is decoded from Base64 on every call. Any exception, whether from the key,
			// the Base64 or the signature check, is logged and yields false, so callers report
			// -1003.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Debug.error(TAG, "Signature verification failed: " + e);
			return false;
		}
	}
}
