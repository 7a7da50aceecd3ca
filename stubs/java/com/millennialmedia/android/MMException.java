/* Stand-in for the Millennial Media SDK's request error with its code. Not the real SDK. */
package com.millennialmedia.android;

public class MMException extends Exception {
	public static final int INVALID_REQUEST = 1;

	private final int mCode;

	public MMException(int code) {
		super("Millennial request failed with code " + code);
		mCode = code;
	}

	public int getCode() {
		return mCode;
	}
}
