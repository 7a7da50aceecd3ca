/* Stand-in for the InMobi SDK's banner view: a plain View in a placeholder colour whose load
 * answers a moment later on the main thread, loaded when an app id was given, failed otherwise.
 * Not the real SDK. */
package com.inmobi.monetization;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class IMBanner extends View {
	private final String mAppId;
	private IMBannerListener mListener;

	public IMBanner(Context context, String appId, int slotSize) {
		super(context);
		mAppId = appId;
		setBackgroundColor(Color.GREEN);
	}

	public void setIMBannerListener(IMBannerListener listener) {
		mListener = listener;
	}

	public void loadBanner() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (mAppId != null && mAppId.length() > 0) {
					mListener.onBannerRequestSucceeded(IMBanner.this);
				} else {
					mListener.onBannerRequestFailed(IMBanner.this, IMErrorCode.INVALID_REQUEST);
				}
			}
		});
	}
}
