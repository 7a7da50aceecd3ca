/* Stand-in for the billing helper's result of a store call (success or failure, with a message). Not the real helper. */
package com.talrira.billing.util;

public class IabResult {
	private boolean mSuccess;
	private String mMessage;

	IabResult(boolean success, String message) {
		mSuccess = success;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	public boolean isFailure() {
		return !mSuccess;
	}

	public String getMessage() {
		return mMessage;
	}
}
