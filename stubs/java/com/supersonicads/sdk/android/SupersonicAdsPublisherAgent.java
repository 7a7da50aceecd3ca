/* Stand-in for the Supersonic Ads SDK's publisher agent: registering with a key gives a stock of
 * three videos, each shown as a plain full-screen dialog whose close finishes it. Not the real SDK. */
package com.supersonicads.sdk.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.supersonicads.sdk.android.listeners.OnBrandConnectStateChangedListener;

/**
 * Init stocks a fixed three videos and each closed dialog reports a fixed ten credits, where the
 * real SDK gets both from its server.
 */
public class SupersonicAdsPublisherAgent {
	private static SupersonicAdsPublisherAgent sInstance = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnBrandConnectStateChangedListener mListener = null;
	private int mStock = 0;
	private int mPlayed = 0;

	public static SupersonicAdsPublisherAgent getInstance(Activity activity) {
		if (activity == null) {
			throw new IllegalArgumentException("activity is null");
		}
		if (sInstance == null) {
			sInstance = new SupersonicAdsPublisherAgent();
		}
		return sInstance;
	}

	public void initBrandConnect(final String applicationKey, final OnBrandConnectStateChangedListener listener) {
		mListener = listener;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (applicationKey == null || applicationKey.length() == 0) {
					listener.onInitFail("no application key");
				} else {
					mStock = 3;
					listener.onInitSuccess(new BrandConnectParameters(mStock));
				}
			}
		});
	}

	public void showBrandConnect(Activity activity) {
		if (mListener == null || mStock == 0) {
			return;
		}
		final OnBrandConnectStateChangedListener listener = mListener;
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		View video = new View(activity);
		video.setBackgroundColor(Color.BLACK);
		dialog.setContentView(video);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				mStock--;
				mPlayed++;
				listener.onAdFinished("campaign" + mPlayed, 10);
				if (mStock == 0) {
					listener.noMoreOffers();
				}
			}
		});
		dialog.show();
	}

	public void release() {
		mListener = null;
	}

	/**
	 * Lifecycle calls do nothing in this stub.
	 */
	public void applictionResumed() {
	}

	public void applictionStopped(Activity activity) {
	}

	public void applictionPaused() {
	}

	public void applicationRestarted(Activity activity) {
	}
}
