/* Stand-in for the AdMob SDK's ad listener: no-op callbacks that providers override.
 * Not the real SDK. */
package com.google.android.gms.ads;

public class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
