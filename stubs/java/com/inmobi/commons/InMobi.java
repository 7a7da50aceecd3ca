/* Stand-in for the InMobi SDK's entry point: initialising and the log level do nothing here.
 * Not the real SDK. */
package com.inmobi.commons;

import android.content.Context;

public class InMobi {
	public enum LOG_LEVEL {
		DEBUG
	}

	public static void initialize(Context context, String appId) {
	}

	public static void setLogLevel(LOG_LEVEL level) {
	}
}
