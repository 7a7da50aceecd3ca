/* Stand-in for the Supersonic Ads SDK's init result: how many videos are available. Not the real SDK. */
package com.supersonicads.sdk.android;

public class BrandConnectParameters {
	private final int mAvailableAds;

	BrandConnectParameters(int availableAds) {
		mAvailableAds = availableAds;
	}

	public int getAvailableAds() {
		return mAvailableAds;
	}
}
