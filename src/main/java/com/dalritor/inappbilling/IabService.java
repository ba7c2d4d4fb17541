/*
 * Wraps IabHelper so a caller can drive in-app billing by starting an operation and then polling
 * flags, instead of taking callbacks. inAppBillingInit builds the helper and starts setup, and a
 * successful setup queries the inventory on its own. startPurchaseFlow ends in
 * mPurchaseFinishedListener once the host activity forwards its result through
 * handleActivityResult. startConsume or startConsumeById then end in mConsumeFinishedListener.
 * Each listener sets a *Finished flag, a result code and the mPurchase/mConsumePurchase fields
 * that the getters read, and inAppBillingRelease resets all of this state.
 */
package com.dalritor.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalritor.inappbilling.debug.Debug;
import com.dalritor.inappbilling.util.IabHelper;
import com.dalritor.inappbilling.util.IabResult;
import com.dalritor.inappbilling.util.Inventory;
import com.dalritor.inappbilling.util.Purchase;

public class IabService
{
	static final String TAG = "IabService";

	static final String SKU_GAS = "gas";
	
	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;
	
	// The helper object
	private IabHelper mIabHelper = null;

	/**
	 * Makes inAppBillingInit build the helper only once; inAppBillingRelease clears it so a later
	 * init builds a new helper.
	 */
	private boolean mIsInit = false;

	// 在庫
	private Inventory mInventory = null;
	// 在庫問い合わせ終了
	private boolean mInventoryFinished = false;

	// 商品情報
	private Purchase mPurchase = null;
	// 購入終了
	private boolean mPurchaseFinished = false;
	// 購入結果
	private int mPurchaseResult;
	// 購入時に指定したペイロード
	private String mDeveloperPayload = null;
	
	// 消費終了
	private boolean mConsumeFinished = false;
	// 消費結果
	private int mConsumeResult;
	// 消費商品情報
	private Purchase mConsumePurchase = null;

	// セットアップ
	private boolean mSetupResult;

	// Callback for when a purchase is finished
    // 商品購入
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
	    // Marks the purchase finished and stores the response code and purchase before any check,
	    // so a caller polling getPurchaseFinished sees the end even when the purchase fails.
	    @Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
	    {
	        Log.e(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

	        mPurchaseFinished = true;
	        mPurchaseResult = result.getResponse();
	        mPurchase = purchase;

	        if (result.isFailure())
	        {
	            Log.e(TAG, "Error purchasing: " + result);
	            return;
	        }
	        // Compares against the payload saved by startPurchaseFlow; on a mismatch the purchase
	        // is dropped and the result becomes 6, so checkPurchase returns false.
	        if (!verifyDeveloperPayload(purchase))
	        {
	            Log.e(TAG, "Error purchasing. Authenticity verification failed.");
	            mPurchase = null;
	            mPurchaseResult = 6;
	            return;
	        }
	        
	        Log.e(TAG, "Purchase successful.");
	    }
	};
	
	
	
	// Callback that notifies when a consumption is finished
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		// On success the purchase moves from mPurchase to mConsumePurchase, so startConsume cannot
		// consume it twice and the getConsumePurchase* getters read it.
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
	        Log.e(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

	        mConsumeFinished = true;
			mConsumeResult = result.getResponse();

	        if (result.isSuccess())
	        {
    	        Debug.log(TAG, "Consumption successful. Provisioning.");
    	        
    	        mPurchase = null;
    	        mConsumePurchase = purchase;
	        }
	        else
	        {
	            Log.e(TAG, "Error while consuming: " + result);
	        }
	        Log.e(TAG, "End consumption flow.");


	        Log.e(TAG, "ConsumeResult = " + mConsumeResult);
		}
	};

	// In-App Billing の初期化  セットアップと在庫の問い合わせを実施する。
	public void inAppBillingInit(Context context, String pay_key)
	{
		if(!mIsInit)
		{
	    	mIabHelper = new IabHelper(context, pay_key);
	    	
	    	mIsInit = true;
	    	
	    	startSetup();
		}
	}

	// In-App Billing のセットアップを開始する。
	public void startSetup()
	{
		// Skips when the helper already reports setup; mSetupResult stays false unless the
		// callback succeeds, and a failed setup starts no inventory query.
		if(!getSetupFinished())
		{
			mSetupResult = false;
			
			// IAPセットアップ開始
			mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		    	public void onIabSetupFinished(IabResult result)
		    	{
					if(result.isSuccess())
					{
						//　セットアップ完了
		    			mSetupResult = true;
				
		    			// 初回の在庫確認
		    			startInventorySetup();
					}
		    	}
		    });
		}
	}


	// In-App Billing の在庫状態問い合わせを実施する。
	public void startInventorySetup()
	{
		// Cleared before the async query; the listener sets it true on success or failure, but
		// replaces mInventory only on success, so a failed query keeps the previous inventory or
		// null.
		mInventoryFinished = false;
		   
    	// 在庫の問い合わせ開始
    	mIabHelper.queryInventoryAsync(mGotInventoryListener);
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			Debug.log(TAG, "在庫の問い合わせ終了");
			
	        mInventoryFinished = true;
	        
	        // Keep the inventory only on success
	        if (!result.isFailure())
	        {
    			Debug.log(TAG, "在庫の問い合わせが成功しました");

    			mInventory = inventory;
	        }
	    }
	};


	// In-App Billing の解放
	public void inAppBillingRelease()
	{
		// Clears every flag and reference so that inAppBillingInit can start over; calls made
		// between release and the next init find mIabHelper null.
		if(mIabHelper != null)
		{
			mIabHelper.dispose();
		}
		
		mInventoryFinished = false;
		mPurchaseFinished = false;
		mConsumeFinished = false;
		mSetupResult = false;
		mPurchase = null;
		mConsumePurchase = null;
		mInventory = null;
		mIabHelper = null;
		mIsInit = false;
	}

	
	// 商品購入処理を開始
	public void startPurchaseFlow(Activity context, String product_id, int request, String payload)
	{
		// Requires inAppBillingInit first. The payload is kept for verifyDeveloperPayload, and the
		// request code must come back through handleActivityResult for the listener to run.
		mPurchase = null;
		mPurchaseFinished = false;
		mPurchaseResult = 0;
		mDeveloperPayload = payload;
		
		mIabHelper.launchPurchaseFlow(context, product_id, request, mPurchaseFinishedListener, payload);
	}

	// 商品購入処理の購入成功をチェックする。
	public boolean checkPurchase()
	{
		return (mPurchase != null);
	}

	// 商品の消費処理の開始 商品IDから商品を消費
	public void startConsumeById(String product_id)
	{
		Log.e(TAG, "startConsumeById: Do:" + product_id);

		// 商品を取得できないようであれば、在庫リストから取得を試す。
		if(mPurchase == null || !product_id.equals(mPurchase.getSku()))
		{
			mPurchase = getInventoryPurchase(product_id);
		}

		if(mPurchase != null)
		{
			mConsumeFinished = false;
			mConsumeResult = 0;

			mIabHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
		}
		else
		{
			// Nothing to consume, so it reports finished at once with result 6 and no callback
			// runs.
			Log.e(TAG, "startConsumeById error");
			mConsumeFinished = true;
			mConsumePurchase = null;
			mConsumeResult = 6;
		}
	}

	// 商品の消費処理の開始 前の購入処理の商品を消費
	public void startConsume()
	{
		Log.e(TAG, "startConsume");

		if(mPurchase == null)
		{
			Log.e(TAG, "startConsume: Error");
			
			mConsumeFinished = true;
			mConsumePurchase = null;
			mConsumeResult = 6;
		}
		else
		{
			Log.e(TAG, "startConsume: Do");
			
			mConsumeFinished = false;
			mConsumeResult = 0;

			mIabHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
		}
	}
	
	// 商品購入の所有をチェックする。
	public boolean checkInventoryPurchase(String product_id)
	{
		// Overwrites mPurchase, so the purchase getters and startConsume then act on the owned
		// item, or on null if it isn't owned.
		mPurchase = getInventoryPurchase(product_id);

		return (mPurchase != null);
	}
	
	// 所有している商品を取得する。
	protected Purchase getInventoryPurchase(String product_id)
	{
		Purchase purchase = null;
		
		// Returns null until an inventory query has succeeded.
		if(mInventory != null)
		{
	        purchase = mInventory.getPurchase(product_id);
		}
        
		return purchase;
	}


    // サーバに問い合わせる商品データを取得する。
	public String getPurchaseString()
	{
		// Precondition: checkPurchase or checkInventoryPurchase must have returned true, otherwise
		// mPurchase is null.
		return mPurchase.getOriginalJson();
	}
	
    // 生成署名を取得する。
	public String getPurchaseSignature()
	{
		return mPurchase.getSignature();
	}
	
	// 購入後のOrderIdを取得する。
	public String getPurchaseOrderId()
	{
		return mPurchase.getOrderId();
	}
	
    // サーバに問い合わせる商品データを取得する。（消費）
	public String getConsumePurchaseString()
	{
		// Valid only after a successful consume has set mConsumePurchase.
		return mConsumePurchase.getOriginalJson();
	}
	
	// 購入後のOrderIdを取得する。（消費）
	public String getConsumePurchaseOrderId()
	{
		return mConsumePurchase.getOrderId();
	}

	// In-App Billing 用セットアップ 一回限りの購入サポート可否を返す。
	public boolean getInAppSupported()
	{
		// Returns false before init or after release.
		if(mIabHelper == null) return false;
		return mIabHelper.inAppSupported();
	}

	// In-App Billing 用セットアップ サブスクリプション(定期購入)の購入サポート可否を返す。
	public boolean getSubscriptionsSupported()
	{
		if(mIabHelper == null) return false;
		return mIabHelper.subscriptionsSupported();
	}

	// 在庫終了
	public boolean getInventoryFinished()
	{
		return mInventoryFinished;
	}

	// 購入終了
	public boolean getPurchaseFinished()
	{
		return mPurchaseFinished;
	}

	// 購入結果
	public int getPurchaseResult()
	{
		return mPurchaseResult;
	}

	// 消費終了
	public boolean getConsumeFinished()
	{
		return mConsumeFinished;
	}

	// 消費結果
	public int getConsumeResult()
	{
		return mConsumeResult;
	}

	// セットアップ完了
	public boolean getSetupFinished()
	{
		if(mIabHelper == null) return false;
		return mIabHelper.isSetup();
	}

	// セットアップ結果
	public boolean getSetupResult()
	{
		return mSetupResult;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Pass on the activity result to the helper for handling
		if(mIabHelper == null) return false;

		return mIabHelper.handleActivityResult(requestCode, resultCode, data);
	}

	
	boolean verifyDeveloperPayload(Purchase p)
	{
		if (p == null) return false;

		String payload = p.getDeveloperPayload();
		// A null payload on either side counts as empty. A stored null matches a purchase payload
		// of "", while a stored "abc" against a null purchase payload compares "abc" with "" and
		// fails.
		String expected = (mDeveloperPayload == null) ? "" : mDeveloperPayload;
	
		return expected.equals(payload == null ? "" : payload);
	}
	
}
