package com.talrira.fsadsdk.advertising;

import android.content.Context;

/**
 * The settings that the ad server sends at startup (e.g. reward.install.on), kept as strings in
 * their own shared preferences.
 */
public class ApplicationSettings {
	static final String PREFS_NAME = "APPLICATION_SETTINGS";

	public static void setValue(Context context, String name, String value) {
		context.getSharedPreferences(PREFS_NAME, 0).edit().putString(name, value).commit();
	}

	public static String getValueString(Context context, String name, String defaultValue) {
		return context.getSharedPreferences(PREFS_NAME, 0).getString(name, defaultValue);
	}

	/**
	 * The number that the stored value holds; the default when there is none or it is no number.
	 */
	public static int getValueInt(Context context, String name, int defaultValue) {
		try {
			return Integer.parseInt(getValueString(context, name, null));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
