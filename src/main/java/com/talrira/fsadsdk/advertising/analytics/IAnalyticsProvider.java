package com.talrira.fsadsdk.advertising.analytics;

import android.app.Activity;

/**
 * An analytics service that AdManager reports page views to.
 */
public interface IAnalyticsProvider {
	void startTracking(String id, Activity activity);

	void stopTracking();

	void trackPageView(String page);
}
