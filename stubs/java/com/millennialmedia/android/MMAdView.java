/* Stand-in for the Millennial Media SDK's banner view: a plain View in a placeholder colour whose
 * getAd answers a moment later on the main thread, completed when an apid was set, failed
 * otherwise. Not the real SDK. */
package com.millennialmedia.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MMAdView extends View implements MMAd {
	private String mApid = "";
	private RequestListener mListener;

	public MMAdView(Context context) {
		super(context);
		setBackgroundColor(Color.MAGENTA);
	}

	public void setApid(String apid) {
		mApid = apid;
	}

	public void setListener(RequestListener listener) {
		mListener = listener;
	}

	public void setMMRequest(MMRequest request) {
	}

	public void setWidth(int widthDp) {
	}

	public void setHeight(int heightDp) {
	}

	public void getAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (mApid != null && mApid.length() > 0) {
					mListener.requestCompleted(MMAdView.this);
				} else {
					mListener.requestFailed(MMAdView.this, new MMException(MMException.INVALID_REQUEST));
				}
			}
		});
	}
}
