/*
 * Holds a tracker for the given id from startTracking to stopTracking. Page views go through the
 * strategy only while one exists, so views before a start, after a stop or after a failed start
 * are dropped.
 */
package com.talrira.fsadsdk.advertising.analytics;

import android.app.Activity;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

/**
 * Google Analytics: one tracker per session, page views go to it through the strategy.
 */
public class GoogleAnalyticsProvider implements IAnalyticsProvider {
	private ITrackingStrategy mTrackingStrategy;
	private GoogleAnalytics mAnalytics = null;
	private Tracker mTracker = null;

	public GoogleAnalyticsProvider(ITrackingStrategy trackingStrategy) {
		mTrackingStrategy = trackingStrategy;
	}

	@Override
	public void startTracking(String id, Activity activity) {
		try {
			mAnalytics = GoogleAnalytics.getInstance(activity);
			mTracker = mAnalytics.getTracker(id);
		} catch (Exception e) {
			mTracker = null;
			AdUtils.log("Could not start Google Analytics: " + e.getMessage());
		}
	}

	@Override
	public void stopTracking() {
		try {
			if (mTracker != null) {
				mAnalytics.closeTracker(mTracker);
			}
		} catch (Exception e) {
			AdUtils.log("Could not stop Google Analytics: " + e.getMessage());
		}
		// Cleared even when closing failed, so no later page view reaches a closed tracker.
		mTracker = null;
	}

	@Override
	public void trackPageView(String page) {
		if (mTracker != null) {
			mTrackingStrategy.trackPageView(mTracker, page);
		}
	}
}
