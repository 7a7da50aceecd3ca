package com.talrira.fsadsdk.advertising.providers.Interstitials;

/**
 * Lets the game hear what an interstitial provider's ad does.
 */
public interface InterstitialListener {
	void onLoaded();

	void onShow();

	void onDismiss();

	void onFailed();

	void onInteract();
}
