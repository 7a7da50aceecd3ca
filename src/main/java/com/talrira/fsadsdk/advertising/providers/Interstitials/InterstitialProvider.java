package com.talrira.fsadsdk.advertising.providers.Interstitials;

import com.talrira.fsadsdk.advertising.InterstitialManager;

/**
 * Base of the interstitial providers. The manager is set before initialise runs.
 */
public abstract class InterstitialProvider {
	protected InterstitialManager mInterstitialManager;
	protected InterstitialListener listener;

	public void setInterstitialManager(InterstitialManager interstitialManager) {
		mInterstitialManager = interstitialManager;
	}

	public abstract void initialise();

	public abstract void loadInterstitial();

	public abstract String getName();

	public abstract void show();
}
