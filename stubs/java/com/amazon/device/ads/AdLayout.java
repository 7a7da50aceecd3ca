/* Stand-in for the Amazon Mobile Ads SDK's banner view: a plain View in a placeholder colour whose
 * load answers a moment later on the main thread, loaded when an app key was registered, failed
 * otherwise. Not the real SDK. */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdLayout extends View implements Ad {
	private AdListener mListener;

	public AdLayout(Context context) {
		super(context);
		setBackgroundColor(0xFFFF9900);
	}

	public void setListener(AdListener listener) {
		mListener = listener;
	}

	public void setTimeout(int timeoutMs) {
	}

	public void loadAd(AdTargetingOptions options) {
		final String appKey = AdRegistration.sAppKey;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (appKey != null && appKey.length() > 0) {
					mListener.onAdLoaded(AdLayout.this, new AdProperties());
				} else {
					mListener.onAdFailedToLoad(AdLayout.this, new AdError("Invalid request: no app key registered"));
				}
			}
		});
	}

	/** A destroyed view answers no more. */
	public void destroy() {
		mListener = null;
	}
}
