/*
 * Parses the store's purchase JSON once and keeps the raw text and signature alongside the
 * extracted fields. Missing keys give empty strings through optString, so only text that is not a
 * JSON object throws.
 */
package com.dalritor.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ストアが返した購入情報（JSON）とその署名。
 */
public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final String mOrderId;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		// "token" is preferred and "purchaseToken" is the fallback. For {"purchaseToken":"t"} the
		// token is "t", and with neither key it is empty.
		mToken = o.optString("token", o.optString("purchaseToken"));
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getSku() {
		return mSku;
	}

	String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
