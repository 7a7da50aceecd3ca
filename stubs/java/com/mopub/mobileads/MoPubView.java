/* Stand-in for the MoPub SDK's banner view: a plain View in a placeholder colour whose load answers
 * a moment later on the main thread (after the listener, set after loadAd, is in place), loaded
 * when an ad unit id was set, failed otherwise. Not the real SDK. */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MoPubView extends View {
	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}

	private String mAdUnitId = "";
	private BannerAdListener mListener;

	public MoPubView(Context context) {
		super(context);
		setBackgroundColor(Color.RED);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setBannerAdListener(BannerAdListener listener) {
		mListener = listener;
	}

	/** The stand-in loads once; there is no refresh. */
	public void setAutorefreshEnabled(boolean enabled) {
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (mAdUnitId != null && mAdUnitId.length() > 0) {
					mListener.onBannerLoaded(MoPubView.this);
				} else {
					mListener.onBannerFailed(MoPubView.this, MoPubErrorCode.INVALID_REQUEST);
				}
			}
		});
	}

	/** A destroyed view answers no more. */
	public void destroy() {
		mListener = null;
	}
}
