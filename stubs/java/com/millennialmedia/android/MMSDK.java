/* Stand-in for the Millennial Media SDK's static helpers. Not the real SDK. */
package com.millennialmedia.android;

public class MMSDK {
	private static final int DEFAULT_AD_ID = 0x4d4d0001;

	public static int getDefaultAdId() {
		return DEFAULT_AD_ID;
	}
}
