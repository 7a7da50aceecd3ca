/* Stand-in for the Millennial Media SDK's interstitial: fetch answers requestCompleted, or
 * requestFailed for an empty apid; display opens, once for each fetched ad, a plain full-screen
 * dialog and answers MMAdOverlayLaunched, then MMAdOverlayClosed when it closes. Not the real SDK. */
package com.millennialmedia.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MMInterstitial implements MMAd {
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mApid = null;
	private RequestListener mListener = null;
	private MMRequest mRequest = null;
	private boolean mLoaded = false;

	public MMInterstitial(Context context) {
		mContext = context;
	}

	public void setApid(String apid) {
		mApid = apid;
	}

	public void setListener(RequestListener listener) {
		mListener = listener;
	}

	public void setMMRequest(MMRequest request) {
		mRequest = request;
	}

	public void fetch() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mApid == null || mApid.length() == 0) {
					mListener.requestFailed(MMInterstitial.this, new MMException(MMException.INVALID_REQUEST));
				} else {
					mLoaded = true;
					mListener.requestCompleted(MMInterstitial.this);
				}
			}
		});
	}

	public void display() {
		if (!mLoaded) {
			return;
		}
		mLoaded = false;
		Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		View ad = new View(mContext);
		ad.setBackgroundColor(Color.BLACK);
		dialog.setContentView(ad);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				mListener.MMAdOverlayClosed(MMInterstitial.this);
			}
		});
		dialog.show();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.MMAdOverlayLaunched(MMInterstitial.this);
			}
		});
	}
}
