/* Stand-in for the AdMob SDK's banner view: a plain View in a placeholder colour whose load answers
 * a moment later on the main thread, loaded when an ad unit id was set, failed otherwise.
 * Not the real SDK. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	private String mAdUnitId = "";
	private AdListener mListener;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.BLUE);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (mAdUnitId != null && mAdUnitId.length() > 0) {
					mListener.onAdLoaded();
				} else {
					mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
				}
			}
		});
	}

	/** A destroyed view answers no more. */
	public void destroy() {
		mListener = null;
	}
}
