/*
 * Shows a dialog promoting another app taken from the ad manager's cross-promotion list and
 * records what the user does with it. execute() builds an AppInfo whose show() reloads the
 * comma-separated ignore list from shared preferences and picks the first promotion that is not
 * ignored, not installed and whose link is allowed. It then fills a layout looked up by name and
 * downloads the icon in the background. Yes may queue a pending install reward, adds the package
 * to the ignore list, opens the click URL unless the link listener handles it, and pings a counter
 * URL. Never only extends the ignore list, and each button tracks a page view and dismisses.
 */
package com.talrira.fsadsdk.advertising;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrira.fsadsdk.advertising.json.CrossPromotionCollection;
import com.talrira.fsadsdk.advertising.json.CrossPromotionCollection.CrossPromotion;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fsadsdk.advertising.utils.ApiHelper;
import com.talrira.fsadsdk.advertising.utils.HttpUtils;
import com.talrira.fsadsdk.advertising.utils.ResourceUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

public class CrossPromotionDialog {
	/**
	 * Preference file that holds the ignore list under the key "ignore".
	 */
	static final String APPRELEASE_DATAFILE = "ignored_appreleases";
	static final String APPRELEASE_APPNAME_ID = "app_name";
	static final String APPRELEASE_TITLE_ID = "app_title";
	static final String APPRELEASE_DESCRIPTION_ID = "app_desc";
	static final String APPRELEASE_PACKAGE_ID = "app_package_id";

	AppInfo appInfo;
	boolean mCanShowDialog = true;
	volatile long mTimeout = 0;
	int mStartupCount = 0;
	Dialog mAppDlg = null;
	/**
	 * Comma-separated package names not to promote again. show() reloads it from preferences each
	 * time, and the Yes and Never buttons append to it.
	 */
	String mIgnoreList = "";
	AdManager mAdManager;
	LinkListener mLinkListener;

	public CrossPromotionDialog(AdManager adManager, LinkListener linkListener) {
		mAdManager = adManager;
		mLinkListener = linkListener;
	}
	
	/**
	 * Returns the first promotion in list order that passes all three filters. Returns null when
	 * there is no container, no promotion list or no eligible entry.
	 */
	CrossPromotion getCrossPromotion() {
		if (mAdManager.getContainer() != null && mAdManager.getContainer().getPromotions() != null) {
			CrossPromotionCollection cl = mAdManager.getContainer().getPromotions();
			for (CrossPromotion c : cl.getCrossPromotions()) {
				
				// Don't show ignored promotions
				if (Arrays.asList(mIgnoreList.split(",")).contains(c.getTargetPackageName()))
					continue;
				
				// Don't show installed apps
				if (isInstalled(c.getTargetPackageName()))
					continue;

				// Don't show app releases with blocked LINKs
				if (!mLinkListener.canShowAdWithLink(c.getClickUrl()))
					continue;
					
				// Show
				return c;
			}
		}
		return null;
	}

	private boolean isInstalled(String targetPackageName) {
		return mAdManager.isPackageInstalled(targetPackageName);
	}


	/**
	 * Zero clears the timeout; any other value is stored as an absolute deadline, e.g. t = 5000 at
	 * time T gives T + 5000.
	 */
	public void setTimeout(long t) {
		if (t == 0) {
			mTimeout = 0;
		} else {
			mTimeout = System.currentTimeMillis() + t;
		}
	}

	public void execute(long timeoutMs, int startupCount) {
		try {
			// A fresh AppInfo is built on each call. show()'s boolean result is not used here, and
			// exceptions are swallowed.
			AppInfo taskInfo = new AppInfo();
			taskInfo.show();

		} catch (Exception e) {

		}
	}

	/**
	 * Basic info of an App that we want to promote
	 */
	class AppInfo {

		String mTitle = null;
		String mAppname = null;
		String mDesc = null;
		String mPackageId = null;
		String mIconURL = null;
		Drawable mIcon = null;

		boolean show() {
			boolean dataLoaded = false;
			try {

				// Reloaded on each show so that choices saved from an earlier dialog apply before
				// filtering.
				mIgnoreList = mAdManager.getActivity()
						.getSharedPreferences(APPRELEASE_DATAFILE,
								Context.MODE_PRIVATE).getString("ignore", "");
				final CrossPromotion promo = getCrossPromotion();
				if (promo != null) {

					// Check for pending reward in target app
					if (promo.getPromotionType().equals(
							CrossPromotionCollection.PromotionType.REWARD)) {

						String targetPackage = promo.getTargetPackageName();
						Activity activity = mAdManager.getActivity();
						if (Reward.getPendingInstallReward(activity,
								targetPackage) != null) {
							// There is already a reward for that app pending,
							// so don't show
							return false;
						}

					}

					mAppDlg = new Dialog(mAdManager.getActivity());
					// Touching outside the dialog does not close it.
					mAppDlg.setCanceledOnTouchOutside(false);
					
					// The layout and view IDs are resolved by name at runtime, so the host package
					// must supply a layout named apprelease and views with these names.
					int layoutId = ResourceUtils.getResourceIdByName(
							mAdManager.getContext(),
							mAdManager.getContext().getPackageName(), "layout",
							"apprelease");
					mAppDlg.setContentView(layoutId);
					mAppDlg.setTitle(promo.getDialogTitle());

					ImageView appIcon = (ImageView) mAppDlg
							.findViewById(ResourceUtils.getIdAssignedByR(
									mAdManager.getActivity(),
									"apprelease_app_icon"));

					TextView appName = (TextView) mAppDlg
							.findViewById(ResourceUtils.getIdAssignedByR(
									mAdManager.getActivity(), "apprelease_app_name"));

					TextView appDesc = (TextView) mAppDlg
							.findViewById(ResourceUtils.getIdAssignedByR(
									mAdManager.getActivity(), "apprelease_app_desc"));

					Button buttonYes = (Button) mAppDlg
							.findViewById(ResourceUtils.getIdAssignedByR(
									mAdManager.getActivity(), "apprelease_button_yes"));

					Button buttonNo = (Button) mAppDlg
							.findViewById(ResourceUtils.getIdAssignedByR(
									mAdManager.getActivity(), "apprelease_button_no"));

					Button buttonNever = (Button) mAppDlg
							.findViewById(ResourceUtils.getIdAssignedByR(
									mAdManager.getActivity(), "apprelease_button_never"));

					// The icon loads asynchronously. The dialog is shown right away, and the image
					// is set when the download finishes.
					DownloadImageTask dt = new DownloadImageTask(appIcon);
					dt.execute(promo);
					appName.setText(promo.getTitle());
					appDesc.setText(promo.getDescription());

					buttonYes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							// Add reward
							if (promo.getPromotionType().equals(
									CrossPromotionCollection.PromotionType.REWARD)) {

								String targetPackage = promo.getTargetPackageName();
								int rewardAmount = promo.getRewardAmount();
								// A reward is queued only for a non-empty package with a positive
								// amount that is still not installed. The install check repeats
								// because the app could have been installed while the dialog was
								// open.
								if (targetPackage != null && !targetPackage.equals("") && rewardAmount > 0 && !mAdManager.isPackageInstalled(targetPackage)) {
									Reward.addPendingReward(targetPackage, rewardAmount, mAdManager.getActivity());
								}

							}
							
							try {
								// A comma goes only between entries, so the stored list reads like
								// "a.b,c.d" with no leading separator. Accepting also hides this
								// promotion from later dialogs.
								if (mIgnoreList.length() > 0) {
									mIgnoreList += ","
											+ promo.getTargetPackageName();
								} else {
									mIgnoreList += promo.getTargetPackageName();
								}
								SharedPreferences.Editor ed = mAdManager
										.getActivity()
										.getSharedPreferences(
												APPRELEASE_DATAFILE,
												Context.MODE_PRIVATE).edit();
								ed.putString("ignore", mIgnoreList);
								ed.commit();
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								mAdManager.trackPageView("apprelease/" + promo.getTargetPackageName()
										+ "/yes");
								// The link listener gets the first chance to handle the click. If
								// it returns false, the click URL is opened with an ACTION_VIEW
								// intent.
								if (!mLinkListener.clickAdWithLink(promo.getClickUrl())) {
									// Try install the adlink
									Intent myIntent = new Intent(
											Intent.ACTION_VIEW, Uri.parse(promo
													.getClickUrl()));
									mAdManager.getActivity().startActivity(myIntent);
								}
								// Country code of the current locale, sent with the platform name
								// when the promotion's counter is incremented.
								String locale = mAdManager.getActivity().getResources().getConfiguration().locale.getCountry();
								String platform = mAdManager.getPlatformName();
								HttpUtils.callUrl(ApiHelper.getPromoIncrementUrl(mAdManager.getBaseAddress(), promo.getGuid(), locale, platform, mAdManager.getAdditionalParameters()));
							} catch (Exception e) {
								e.printStackTrace();
								// Failed to install or upgrade
							}
							// Runs even when reward, tracking or opening failed, because those
							// exceptions are caught above.
							mAppDlg.dismiss();
						}
					});
					buttonNo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mAdManager.trackPageView("apprelease/" + promo.getTargetPackageName() + "/no");
							mAppDlg.dismiss();
						}
					});
					buttonNever.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								mAdManager.trackPageView("apprelease/" + promo.getTargetPackageName() + "/never");
								// Same append as the Yes button, but Never grants no reward and
								// opens no link.
								if (mIgnoreList.length() > 0) {
									mIgnoreList += "," + promo.getTargetPackageName();
								} else {
									mIgnoreList += promo.getTargetPackageName(); 
								}
								SharedPreferences.Editor ed = mAdManager.getActivity()
										.getSharedPreferences(APPRELEASE_DATAFILE,
												Context.MODE_PRIVATE).edit();
								ed.putString("ignore", mIgnoreList);
								ed.commit();
							} catch (Exception e) {
							}
							mAppDlg.dismiss();
						}
					});

					// The show is tracked just before the dialog appears. dataLoaded becomes true
					// only after every step above has succeeded.
					mAdManager.trackPageView("apprelease/" + promo.getTargetPackageName()
							+ "/show");
					mAppDlg.show();
					dataLoaded = true;
				}
			} catch (Exception e1) {
				// Any failure, including a missing layout or view, is logged here, and show() then
				// returns false.
				AdUtils.log("Error showing cross promotion: " + e1.getMessage());
			}
			return dataLoaded;
		}

		private class DownloadImageTask extends
				AsyncTask<CrossPromotion, Void, Bitmap> {
			ImageView bmImage;
			CrossPromotion promotion = null;
			public DownloadImageTask(ImageView bmImage) {
				this.bmImage = bmImage;
			}

			/**
			 * Runs off the UI thread. It opens the promotion's image URL and decodes the stream,
			 * and any failure is logged and yields null. The promotion is kept for onPostExecute.
			 */
			protected Bitmap doInBackground(CrossPromotion... c) {
				String imageUrl = "";
				Bitmap icon = null;
				try {
					AdUtils.log("Streaming promotion icon");
					promotion = c[0];
					imageUrl = c[0].getImage();
					InputStream in = new URL(imageUrl)
							.openConnection().getInputStream();
					icon = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					AdUtils.log("Error getting image: " + e.getMessage());
				}
				return icon;
			}

			protected void onPostExecute(Bitmap result) {
				// A null bitmap leaves the icon view unchanged and skips the image counter call.
				if (result != null) {
					this.bmImage.setImageBitmap(result);
					
					String locale = mAdManager.getActivity().getResources().getConfiguration().locale.getCountry();
					String platform = mAdManager.getPlatformName();
					
					try {
						// The image impression is reported only after the icon has actually been
						// set on the view.
						HttpUtils.callUrl(ApiHelper.getPromotionsImageUrl(mAdManager.getBaseAddress(), promotion.getGuid(), promotion.getImage(), locale, platform, mAdManager.getAdditionalParameters()));
					} catch (Exception e) {
						AdUtils.log("Could not increment promotion count");
					}
					
				}
			}
		}
	}
}
