/* Stand-in for Google Analytics v2's tracker: it keeps the views it was sent (getSentViews) instead of sending them. Not the real SDK. */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
	private final List<String> mSentViews = new ArrayList<String>();

	Tracker() {
	}

	public void sendView(String appScreen) {
		mSentViews.add(appScreen);
	}

	public List<String> getSentViews() {
		return mSentViews;
	}
}
