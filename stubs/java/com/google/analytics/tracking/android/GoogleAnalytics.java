/* Stand-in for Google Analytics v2's entry point: one instance that opens and closes trackers by id. Not the real SDK. */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
	private static GoogleAnalytics sInstance = null;

	private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();

	public static GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Tracker getTracker(String trackingId) {
		Tracker tracker = mTrackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker();
			mTrackers.put(trackingId, tracker);
		}
		return tracker;
	}

	public void closeTracker(Tracker tracker) {
		mTrackers.values().remove(tracker);
	}
}
