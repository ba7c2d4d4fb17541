// Stand-in tracker: keeps the fields set on it and queues each hit sent, with those fields under
// the hit's own, for GAServiceManager to dispatch.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private final Map<String, String> mFields = new HashMap<String, String>();

	Tracker(String trackingId) {
		mFields.put("&tid", trackingId);
	}

	public void set(String key, String value) {
		mFields.put(key, value);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(mFields);
		hit.putAll(params);
		GAServiceManager.getInstance().queue(hit);
	}
}
