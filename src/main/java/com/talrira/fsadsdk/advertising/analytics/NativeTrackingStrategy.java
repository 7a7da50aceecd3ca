package com.talrira.fsadsdk.advertising.analytics;

import com.google.analytics.tracking.android.Tracker;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

/**
 * Sends each page view straight through the Android SDK's tracker.
 */
public class NativeTrackingStrategy implements ITrackingStrategy {
	@Override
	public void trackPageView(Tracker tracker, String page) {
		try {
			tracker.sendView(page);
		} catch (Exception e) {
			AdUtils.log("Could not track page view: " + e.getMessage());
		}
	}
}
