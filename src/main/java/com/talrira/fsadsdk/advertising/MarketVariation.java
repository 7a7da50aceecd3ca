package com.talrira.fsadsdk.advertising;

/**
 * The stores the app is built for: the platform name sent with every server request and the
 * default banner priority. Variation 0, the default, is Google Play.
 */
public class MarketVariation {
	static final int GOOGLE_PLAY = 0;
	static final int AMAZON = 1;

	static final String AMAZON_AD_PRIORITY = "amazon,in_mobi,millennial,mopub,admob";

	public static String derivePlatformName(int variation) {
		return variation == AMAZON ? "amazon" : "android";
	}

	/**
	 * An empty list for a variation the table does not hold; manage() then sets its minimum.
	 */
	public static String getDefaultAdPriority(String region, int variation) {
		switch (variation) {
		case GOOGLE_PLAY:
			return AdManager.DEFAULT_AD_PRIORITY;
		case AMAZON:
			return AMAZON_AD_PRIORITY;
		default:
			return "";
		}
	}
}
