/* Stand-in for the AdMob SDK's ad request and its builder, with the error code of an invalid
 * request. Not the real SDK. */
package com.google.android.gms.ads;

public final class AdRequest {
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
