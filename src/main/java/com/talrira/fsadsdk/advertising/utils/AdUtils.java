/*
 * Static helpers: debug logging gated by logEnabled, and a banner width check.
 */
package com.talrira.fsadsdk.advertising.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.talrira.fsadsdk.advertising.AdManager;

public class AdUtils {
	public static boolean logEnabled = false;

	public static void log(String message) {
		if (logEnabled) {
			Log.d(AdManager.TAG, message);
		}
	}

	/**
	 * Whether a banner widthDp wide, in pixels, fits the screen's width.
	 */
	public static boolean canFit(Activity activity, int widthDp) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// E.g. 320 dp at density 2.0 needs 640 px, fitting a 720 px screen.
		return widthDp * metrics.density <= metrics.widthPixels;
	}
}
