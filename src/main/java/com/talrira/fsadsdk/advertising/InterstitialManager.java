/*
 * Shares one index into the provider list between loading, showing and the two callbacks. Load and
 * show go to the provider at that index, and a success callback schedules that provider to load
 * again. A failure callback moves the index on before scheduling. Load and show do nothing until a
 * provider is added.
 */
package com.talrira.fsadsdk.advertising;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialProvider;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the interstitial providers in order and lets the current one load and show. After a
 * close the current provider reloads, after a failure the next one (round) takes over; both wait
 * for the reload timeout first.
 */
public class InterstitialManager {
	private Activity mActivity;
	List<InterstitialProvider> mInterstitialProviders = new ArrayList<InterstitialProvider>();
	private int mCurrentIdx = 0;
	/**
	 * Thirty seconds unless setInterstitialReloadTimeout changes it.
	 */
	private long mReloadTimeout = 30000;
	/**
	 * Bound to the main looper, so the delayed reload runs on the UI thread whichever thread calls
	 * back.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mLoadNext = new Runnable() {
		@Override
		public void run() {
			loadInterstitial();
		}
	};

	public InterstitialManager(Activity activity) {
		mActivity = activity;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public void addInterstitialProvider(InterstitialProvider provider) {
		// The manager is set before initialise, as InterstitialProvider requires.
		provider.setInterstitialManager(this);
		provider.initialise();
		mInterstitialProviders.add(provider);
	}

	public boolean isEnabled() {
		return !mInterstitialProviders.isEmpty();
	}

	public void setInterstitialReloadTimeout(long timeoutInMs) {
		mReloadTimeout = timeoutInMs;
	}

	public void loadInterstitial() {
		if (isEnabled()) {
			mInterstitialProviders.get(mCurrentIdx).loadInterstitial();
		}
	}

	public void showInterstitial() {
		if (isEnabled()) {
			mInterstitialProviders.get(mCurrentIdx).show();
		}
	}

	public void onIntersitialViewSuccess() {
		AdUtils.log("Interstitial closed, reloading in " + mReloadTimeout + " ms");
		mHandler.postDelayed(mLoadNext, mReloadTimeout);
	}

	public void onInterstitialViewFailed() {
		// Wraps around, e.g. with two providers index 1 moves to (1 + 1) % 2 = 0.
		mCurrentIdx = (mCurrentIdx + 1) % mInterstitialProviders.size();
		AdUtils.log("Interstitial failed, next: " + mInterstitialProviders.get(mCurrentIdx).getName());
		mHandler.postDelayed(mLoadNext, mReloadTimeout);
	}
}
