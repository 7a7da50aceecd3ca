package com.talrira.fsadsdk.advertising;

/**
 * Lets the app veto ad and promotion links and handle their clicks itself.
 */
public interface LinkListener {
	boolean canShowAdWithLink(String link);

	/**
	 * @return true when the listener handled the click itself.
	 */
	boolean clickAdWithLink(String link);
}
