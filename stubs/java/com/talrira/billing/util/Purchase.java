/* Stand-in for the billing helper's record of an owned purchase (SKU, order id, developer payload). Not the real helper. */
package com.talrira.billing.util;

public class Purchase {
	private String mSku;
	private String mOrderId;
	private String mDeveloperPayload;

	Purchase(String sku, String orderId, String developerPayload) {
		mSku = sku;
		mOrderId = orderId;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
