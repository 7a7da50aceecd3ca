/* Stand-in for Google Play services' PendingResult: holds the answer of a call and hands it to the
 * callback a moment later on the main thread. Not the real SDK. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {
	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public void setResultCallback(final ResultCallback<R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(mResult);
			}
		});
	}

	public void setResultCallback(ResultCallback<R> callback, long time, TimeUnit unit) {
		setResultCallback(callback);
	}
}
