package com.talrira.fsadsdk.advertising.analytics;

/**
 * Makes the analytics provider for a number: 1 is Google Analytics, others give null.
 */
public class AnalyticsProviderFactory {
	public static IAnalyticsProvider create(int provider, ITrackingStrategy trackingStrategy) {
		if (provider == 1) {
			return new GoogleAnalyticsProvider(trackingStrategy);
		}
		return null;
	}
}
