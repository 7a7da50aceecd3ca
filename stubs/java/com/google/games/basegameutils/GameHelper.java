/* Stand-in for BaseGameUtils' GameHelper (Google Play games sign-in helper): there is no account service
 * here, so onStart signs in and tells the listener a moment later on the main thread. isSignedIn is for tests.
 * Not the real library. */
package com.google.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
	public static final int CLIENT_GAMES = 0x01;
	public static final int CLIENT_APPSTATE = 0x04;
	private final GoogleApiClient mApiClient = new GoogleApiClient();
	private GameHelperListener mListener = null;
	private boolean mSignedIn = false;

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	public GameHelper(Activity activity, int clients) {
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
	}

	public void onStart(Activity activity) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mSignedIn = true;
				if (mListener != null)
					mListener.onSignInSucceeded();
			}
		});
	}

	public void onStop() {
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	}

	public void signOut() {
		mSignedIn = false;
	}

	public boolean isSignedIn() {
		return mSignedIn;
	}

	public GoogleApiClient getApiClient() {
		return mApiClient;
	}
}
