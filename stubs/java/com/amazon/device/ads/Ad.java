/* Stand-in for the Amazon Mobile Ads SDK's ad handed to listeners. Not the real SDK. */
package com.amazon.device.ads;

public interface Ad {
}
