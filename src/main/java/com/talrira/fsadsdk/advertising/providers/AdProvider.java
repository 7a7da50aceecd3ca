package com.talrira.fsadsdk.advertising.providers;

import android.os.SystemClock;

import com.talrira.fsadsdk.advertising.AdManager;

/**
 * Base of every banner provider. The manager shows one provider at a time and records when each
 * was last used, so that viewNextAd waits until REFRESH_LIMIT has passed for it.
 */
public abstract class AdProvider {
	protected AdManager mAdManager;
	// elapsedRealtime of the last use; 0 when never used (or reset)
	private long mLastUsed = 0;

	public void setAdManager(AdManager adManager) {
		mAdManager = adManager;
	}

	public abstract String getName();

	public abstract void adProviderCreate(boolean testMode);

	public void adProviderClose() {
	}

	public void adPause() {
	}

	public void adResume() {
	}

	public void markUsage() {
		mLastUsed = SystemClock.elapsedRealtime();
	}

	public void resetUsage() {
		mLastUsed = 0;
	}

	/**
	 * Milliseconds since markUsage; a provider never used counts as long unused.
	 */
	public long getTimeSinceLastUsed() {
		if (mLastUsed == 0) {
			return Long.MAX_VALUE;
		}
		return SystemClock.elapsedRealtime() - mLastUsed;
	}
}
