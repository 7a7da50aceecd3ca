/* Stand-in for the Amazon Mobile Ads SDK's properties of a loaded ad (none are read).
 * Not the real SDK. */
package com.amazon.device.ads;

public class AdProperties {
	AdProperties() {
	}
}
