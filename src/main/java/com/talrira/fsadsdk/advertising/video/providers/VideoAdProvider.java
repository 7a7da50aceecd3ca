package com.talrira.fsadsdk.advertising.video.providers;

import com.talrira.fsadsdk.advertising.AdManager;

/**
 * Base of the video ad providers; AdManager keeps them by name.
 */
public abstract class VideoAdProvider {
	protected AdManager mAdManager;

	public void setAdManager(AdManager adManager) {
		mAdManager = adManager;
	}

	public abstract String getName();
}
