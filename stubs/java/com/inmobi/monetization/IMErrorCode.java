/* Stand-in for the InMobi SDK's error codes; only the invalid request is answered here.
 * Not the real SDK. */
package com.inmobi.monetization;

public enum IMErrorCode {
	INVALID_REQUEST
}
