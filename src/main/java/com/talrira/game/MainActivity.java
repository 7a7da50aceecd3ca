/*
 * onCreate builds the ad manager from a chain of banner, interstitial, video and analytics
 * providers and places it as a bottom banner view. It then creates billing and the cloud save
 * helper behind Google sign-in. Lifecycle callbacks are forwarded to the services that need them,
 * and pending install rewards are credited on every resume. The static methods reach the activity
 * through sInstance and do nothing, or return false, before it is set.
 */
package com.talrira.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.talrira.billing.BillingHandler;
import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.LinkListener;
import com.talrira.fsadsdk.advertising.Reward;
import com.talrira.fsadsdk.advertising.providers.AdProviderAdmob;
import com.talrira.fsadsdk.advertising.providers.AdProviderAmazon;
import com.talrira.fsadsdk.advertising.providers.AdProviderFs;
import com.talrira.fsadsdk.advertising.providers.AdProviderInMobi;
import com.talrira.fsadsdk.advertising.providers.AdProviderMillenial;
import com.talrira.fsadsdk.advertising.providers.AdProviderMoPub;
import com.talrira.fsadsdk.advertising.providers.Interstitials.AdProviderAdMobInterstitial;
import com.talrira.fsadsdk.advertising.providers.Interstitials.AdProviderMillennialInterstitial;
import com.talrira.fsadsdk.advertising.video.providers.SupersonicVideoAds;
import com.talrira.hcrgtasam.BuildConfig;
import com.talrira.hcrgtasam.R;
import com.talrira.utils.CloudHelper;
import com.talrira.utils.Log;
import com.talrira.utils.Utils;
import com.google.games.basegameutils.GameHelper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The start of the game: creates the ad manager with its providers, the billing handler and
 * the cloud save helper, and hands them the activity's lifecycle.
 */
public class MainActivity extends Activity implements LinkListener {

	private static final String ADMOB_ID = "YOUR_ADMOB_ID";
	private static final String AMAZON_APP_KEY = "YOUR_AMAZON_APP_KEY";
	private static final String INMOBI_ID = "YOUR_INMOBI_ID";
	private static final String MILLENNIAL_ID = "YOUR_MILLENNIAL_ID";
	private static final String MOPUB_ID = "YOUR_MOPUB_ID";
	private static final String MOPUB_TABLET_ID = "YOUR_MOPUB_TABLET_ID";
	private static final String ADMOB_INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
	private static final String MILLENNIAL_INTERSTITIAL_ID = "YOUR_MILLENNIAL_INTERSTITIAL_ID";
	private static final String ANALYTICS_ID = "YOUR_ANALYTICS_ID";
	private static final String TAG = "fsgame";

	static {
		// Loads the native game library when the class is first initialised, before any native
		// method such as setInAppItemPrice can be called.
		System.loadLibrary("game");
	}

	/**
	 * The last activity whose onCreate ran; the static methods below read it.
	 */
	static MainActivity sInstance = null;

	AdManager mAdManager;
	BillingHandler mBillingHandler;
	GameHelper mGameHelper;
	CloudHelper mCloudHelper;
	SupersonicVideoAds mVideoAds;

	public static native void setInAppItemPrice(String id, String price);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstance = this;

		// Initialised before the ad manager chain, which takes the same instance through
		// withVideoProvider.
		mVideoAds = new SupersonicVideoAds();
		mVideoAds.initialize(this);

		// Providers register in this order. The 1 passed to withAnalyticsProvider is the number
		// AnalyticsProviderFactory turns into Google Analytics, and the server address comes from
		// a string resource.
		mAdManager = new AdManager(this, this)
				.withAdProvider(new AdProviderFs(this))
				.withAdProvider(new AdProviderAdmob(ADMOB_ID))
				.withAdProvider(new AdProviderAmazon(AMAZON_APP_KEY))
				.withAdProvider(new AdProviderInMobi(INMOBI_ID))
				.withAdProvider(new AdProviderMillenial(MILLENNIAL_ID, true))
				.withAdProvider(new AdProviderMoPub(MOPUB_ID, MOPUB_TABLET_ID))
				.withInterstitialProvider(new AdProviderAdMobInterstitial(ADMOB_INTERSTITIAL_ID))
				.withInterstitialProvider(new AdProviderMillennialInterstitial(MILLENNIAL_INTERSTITIAL_ID))
				.withVideoProvider(mVideoAds)
				.withAnalyticsProvider(1, ANALYTICS_ID, null)
				.withBaseServerAddress(getString(R.string.ad_server_address));
		mAdManager.manage();

		RelativeLayout layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The ad manager is itself a view: full width, its own height, pinned to the bottom of the
		// layout.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(mAdManager, params);
		setContentView(layout);

		// Ads are enabled only when the store reports 0 for ad-free; any other value skips
		// enableAds.
		if (InAppPurchaseStore.getAdFree(this) == 0) {
			mAdManager.enableAds();
		}

		mBillingHandler = new BillingHandler(this);

		mCloudHelper = new CloudHelper(this, CloudHelper.DEFAULT_SYNC_WINDOW_SECONDS,
				CloudHelper.DEFAULT_MAX_SYNCED_DEVICES, null);
		mGameHelper = new GameHelper(this, GameHelper.CLIENT_GAMES | GameHelper.CLIENT_APPSTATE);
		mGameHelper.setup(new GameHelper.GameHelperListener() {
			@Override
			public void onSignInSucceeded() {
				// The cloud helper learns the sign-in result first, then loads device data only on
				// success.
				CloudHelper.onSignInCompleted(true);
				mCloudHelper.loadDevicesData(mGameHelper);
			}

			@Override
			public void onSignInFailed() {
				CloudHelper.onSignInCompleted(false);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		mGameHelper.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mGameHelper.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdManager.onResume();
		mVideoAds.onResume();

		List<Reward> rewards = mAdManager.getPendingInstallRewards();
		// Marking each credited reward given lets the status update drop it from the pending
		// store, as Reward.updateRewardsStatus removes only given rewards; uncredited ones stay
		// for a later resume.
		for (Reward reward : rewards) {
			InAppPurchaseStore.addInstallReward(this, reward.getPackageName(), reward.getAmount());
			reward.setGiven(true);
		}
		mAdManager.updateRewardsStatus(rewards);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAdManager.onPause();
		mVideoAds.onPause();
	}

	@Override
	protected void onDestroy() {
		mBillingHandler.onDestroy();
		mAdManager.onDestroy();
		mVideoAds.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper gets the result first, and super only sees it when billing did not
		// handle it. GameHelper receives every result regardless.
		if (!mBillingHandler.getHelper().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		mGameHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean canShowAdWithLink(String link) {
		// No link is vetoed, and clickAdWithLink below returns false, reporting each click as not
		// handled by the app.
		return true;
	}

	@Override
	public boolean clickAdWithLink(String link) {
		return false;
	}

	public static void signOutGoogle() {
		if (sInstance != null && sInstance.mGameHelper != null) {
			sInstance.mGameHelper.signOut();
		}
	}

	public static boolean isTestingMode() {
		return BuildConfig.DEBUG;
	}

	public static void trackPageView(String page) {
		if (sInstance != null && sInstance.mAdManager != null) {
			sInstance.mAdManager.trackPageView(page);
		}
	}

	public static void purchase(final String id) {
		if (sInstance != null && sInstance.mBillingHandler != null) {
			// The purchase starts on the UI thread, whatever thread calls purchase; the null
			// checks above run on the caller's thread.
			sInstance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					sInstance.mBillingHandler.purchase(sInstance, id);
				}
			});
		}
	}

	public static void showInterstitial() {
		if (sInstance != null && sInstance.mAdManager != null) {
			sInstance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					sInstance.mAdManager.showInterstitial();
				}
			});
		}
	}

	public static boolean playVideo(final int type) {
		if (sInstance == null || sInstance.mVideoAds == null) {
			return false;
		}
		// The video call is wrapped in a FutureTask so that it runs on the UI thread while its
		// result comes back to the caller.
		FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sInstance.mVideoAds.playVideo(type);
			}
		});
		sInstance.runOnUiThread(task);
		try {
			// Blocks until the UI thread has run the task, which runOnUiThread does at once when
			// already on it. An interrupt or exception gives false.
			return task.get();
		} catch (Exception e) {
			Log.e(TAG, "Could not play video: " + e.getMessage());
			return false;
		}
	}

	public static boolean hasVideoCampaigns() {
		return sInstance != null && sInstance.mVideoAds != null && sInstance.mVideoAds.hasCampaigns();
	}

	public static void saveCloudData(String data) {
		if (sInstance == null || sInstance.mGameHelper == null || sInstance.mCloudHelper == null) {
			return;
		}
		// Saves only while signed in and no sync is running; otherwise the data is dropped, not
		// queued.
		if (sInstance.mGameHelper.isSignedIn() && !sInstance.mCloudHelper.isSynchronizing()) {
			try {
				// The string is compressed with Utils.compress before the immediate upload; a
				// failure there is logged with its stack trace.
				sInstance.mCloudHelper.updateHcrDataImmediate(sInstance.mGameHelper, Utils.compress(data));
			} catch (Exception ex) {
				Log.e(TAG, "Error while gzipping: " + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}

	public static void disableAds() {
		if (sInstance != null && sInstance.mAdManager != null) {
			sInstance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs on the UI thread like the other ad calls, since the ad manager is a
					// view.
					sInstance.mAdManager.disableAds();
				}
			});
		}
	}
}
