/* Stand-in for the MoPub SDK's error codes; only the invalid request is answered here.
 * Not the real SDK. */
package com.mopub.mobileads;

public enum MoPubErrorCode {
	INVALID_REQUEST
}
