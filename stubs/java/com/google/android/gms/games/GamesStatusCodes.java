/* Stand-in for Google Play games services' GamesStatusCodes: the status code of a successful call. Not the real SDK. */
package com.google.android.gms.games;

public final class GamesStatusCodes {
	public static final int STATUS_OK = 0;
}
