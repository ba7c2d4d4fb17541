/*
 * Logging wrappers for debug, error and warning messages that all write only when mDebugLog is
 * true.
 */
package com.dalritor.inappbilling.debug;

import android.util.Log;

public class Debug
{
	////////////////////////////////////////////////////////////////////////////////////////////////
	// デバッグ用メッセージ出力
	private static boolean mDebugLog = false;

	// ログ表示出力
	public static void log(String TAG, String msg)
	{
		if(mDebugLog)
		{
			Log.d(TAG, msg);
		}
	}

	// エラー
	public static void error(String TAG, String msg)
	{
		if(mDebugLog)
		{
			Log.e(TAG, "In-app billing error: " + msg);
		}
	}

	// ワーニング
	public static void warning(String TAG, String msg)
	{
		if(mDebugLog)
		{
			Log.w(TAG, "In-app billing warning: " + msg);
		}
	}
}
