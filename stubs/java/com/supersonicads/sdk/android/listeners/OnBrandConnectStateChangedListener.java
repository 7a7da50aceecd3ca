/* Stand-in for the Supersonic Ads SDK's video (BrandConnect) listener: only what SupersonicVideoAds implements. Not the real SDK. */
package com.supersonicads.sdk.android.listeners;

import com.supersonicads.sdk.android.BrandConnectParameters;

public interface OnBrandConnectStateChangedListener {
	void onInitSuccess(BrandConnectParameters parameters);

	void onInitFail(String msg);

	void onAdFinished(String campaignName, int creditsGained);

	void noMoreOffers();
}
