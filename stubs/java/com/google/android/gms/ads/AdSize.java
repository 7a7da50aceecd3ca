/* Stand-in for the AdMob SDK's banner size; only SMART_BANNER is used. Not the real SDK. */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
