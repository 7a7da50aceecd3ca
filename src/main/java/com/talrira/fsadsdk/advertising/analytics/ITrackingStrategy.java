package com.talrira.fsadsdk.advertising.analytics;

import com.google.analytics.tracking.android.Tracker;

/**
 * How a page view reaches the analytics SDK's tracker.
 */
public interface ITrackingStrategy {
	void trackPageView(Tracker tracker, String page);
}
