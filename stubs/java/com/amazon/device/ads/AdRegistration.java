/* Stand-in for the Amazon Mobile Ads SDK's registration: keeps the app key for AdLayout.
 * Not the real SDK. */
package com.amazon.device.ads;

public class AdRegistration {
	static String sAppKey = "";

	public static void setAppKey(String appKey) {
		sAppKey = appKey;
	}
}
