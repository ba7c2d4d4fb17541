/*
 * Pairs a response code with a message. Only code 0 counts as success, so store error codes and
 * this package's negative helper codes are all failures; toString shows both parts.
 */
package com.dalritor.inappbilling.util;

/**
 * In-App Billing の処理結果。レスポンスコード 0 が成功。
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
