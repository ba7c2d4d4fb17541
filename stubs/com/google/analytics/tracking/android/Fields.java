// Stand-in field names: custom metrics and dimensions by index.
package com.google.analytics.tracking.android;

public class Fields {
	public static String customMetric(int index) {
		return "&cm" + index;
	}

	public static String customDimension(int index) {
		return "&cd" + index;
	}
}
