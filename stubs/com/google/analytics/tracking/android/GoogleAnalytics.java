// Stand-in for the analytics library, which no registry serves, and the analytics service behind
// it: only the calls that Analystics makes. One tracker per property id.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;
	private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = mTrackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(trackingId);
			mTrackers.put(trackingId, tracker);
		}
		return tracker;
	}
}
