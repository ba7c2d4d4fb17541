// Stand-in dispatcher: holds the queued hits and hands them on to the log when asked to dispatch.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GAServiceManager {
	private static final GAServiceManager sInstance = new GAServiceManager();
	private final List<Map<String, String>> mQueue = new ArrayList<Map<String, String>>();

	public static GAServiceManager getInstance() {
		return sInstance;
	}

	/** Hits go out only when dispatchLocalHits is called, as with the plug-in's period 0. */
	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
	}

	synchronized void queue(Map<String, String> hit) {
		mQueue.add(hit);
	}

	public synchronized void dispatchLocalHits() {
		for (Map<String, String> hit : mQueue) {
			Log.i("GAServiceManager", "Dispatch hit: " + new TreeMap<String, String>(hit));
		}
		mQueue.clear();
	}
}
