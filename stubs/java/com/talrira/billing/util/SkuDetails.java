/* Stand-in for the billing helper's details of a store item: only its price text. Not the real helper. */
package com.talrira.billing.util;

public class SkuDetails {
	private String mPrice;

	SkuDetails(String price) {
		mPrice = price;
	}

	public String getPrice() {
		return mPrice;
	}
}
