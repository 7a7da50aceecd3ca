/* Stand-in for the Millennial Media SDK's ad request (no targeting is set). Not the real SDK. */
package com.millennialmedia.android;

public class MMRequest {
	public MMRequest() {
	}
}
