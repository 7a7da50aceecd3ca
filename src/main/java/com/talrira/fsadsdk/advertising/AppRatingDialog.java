/*
 * Shows a three-button dialog on the ad manager's activity and reports the choice as a page view
 * under rating/ through the manager. Failures to build or show the dialog, or to open the store,
 * are logged rather than thrown.
 */
package com.talrira.fsadsdk.advertising;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.talrira.fsadsdk.advertising.utils.AdUtils;

/**
 * Asks the player to rate the app. Rate opens the app's store page and, like Never, sets
 * APP_RATED so that the dialog does not come again; Later only closes it.
 */
public class AppRatingDialog {
	AdManager mAdManager;
	int mMarketVariation;

	public AppRatingDialog(AdManager adManager, int marketVariation) {
		mAdManager = adManager;
		mMarketVariation = marketVariation;
	}

	public void showDialog() {
		// Final so the anonymous listeners below can use it.
		final Activity activity = mAdManager.getActivity();
		try {
			new AlertDialog.Builder(activity)
				.setTitle("Rate this app")
				.setMessage("If you enjoy playing, please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mAdManager.trackPageView("rating/rate");
						// Set before the store opens, so it stays set even when opening the store
						// fails below.
						AdManager.setPrefValueInt(activity.getApplicationContext(), "APP_RATED", 1);
						// the Amazon store for the Amazon variation, Google Play otherwise
						String store = mMarketVariation == MarketVariation.AMAZON ? "amzn://apps/android?p=" : "market://details?id=";
						// A device without an app for the store URI throws here; the choice is
						// already recorded, so only a log line follows.
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(store + activity.getPackageName())));
						} catch (Exception e) {
							AdUtils.log("Could not open the store page: " + e.getMessage());
						}
					}
				})
				.setNeutralButton("Later", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Records the choice only; APP_RATED is left as it was.
						mAdManager.trackPageView("rating/later");
					}
				})
				.setNegativeButton("Never", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mAdManager.trackPageView("rating/never");
						AdManager.setPrefValueInt(activity.getApplicationContext(), "APP_RATED", 1);
					}
				})
				.show();
		} catch (Exception e) {
			AdUtils.log("Error showing rating dialog: " + e.getMessage());
		}
	}
}
