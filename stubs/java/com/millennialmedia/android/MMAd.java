/* Stand-in for the Millennial Media SDK's ad handed to request listeners. Not the real SDK. */
package com.millennialmedia.android;

public interface MMAd {
}
