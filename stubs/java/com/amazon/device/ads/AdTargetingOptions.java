/* Stand-in for the Amazon Mobile Ads SDK's targeting options (none are set). Not the real SDK. */
package com.amazon.device.ads;

public class AdTargetingOptions {
}
