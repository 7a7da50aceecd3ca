/* Stand-in for the Play Store billing helper: an in-memory store (catalogue of SKU prices, owned purchases)
 * that answers on the main thread a moment later. Purchases answer unpaid (as when the buyer cancels) unless
 * a test has called setPaying(true). No billing service, no key check. Not the real helper. */
package com.talrira.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
	private static Map<String, String> mCatalogue = new HashMap<String, String>();
	private static Map<String, Purchase> mOwned = new HashMap<String, Purchase>();
	private static boolean mPaying = false;
	private static int mOrderCount = 0;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	// For tests: fill the catalogue, put an owned purchase in the store, set the store to pay, empty it all.
	public static void addToCatalogue(String sku, String price) {
		mCatalogue.put(sku, price);
	}

	public static void addOwnedPurchase(String sku, String orderId) {
		mOwned.put(sku, new Purchase(sku, orderId, ""));
	}

	public static void setPaying(boolean paying) {
		mPaying = paying;
	}

	public static void reset() {
		mCatalogue.clear();
		mOwned.clear();
		mPaying = false;
		mOrderCount = 0;
	}

	private static void later(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		later(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		later(new Runnable() {
			public void run() {
				Inventory inventory = new Inventory();
				for (String sku : moreSkus) {
					if (mCatalogue.containsKey(sku))
						inventory.mSkuMap.put(sku, new SkuDetails(mCatalogue.get(sku)));
				}
				inventory.mPurchaseMap.putAll(mOwned);
				listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener, final String extraData) {
		later(new Runnable() {
			public void run() {
				if (!mPaying) {
					listener.onIabPurchaseFinished(new IabResult(false, "User canceled."), null);
					return;
				}
				Purchase purchase = new Purchase(sku, "order." + (++mOrderCount), extraData);
				mOwned.put(sku, purchase);
				listener.onIabPurchaseFinished(new IabResult(true, "Success"), purchase);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		later(new Runnable() {
			public void run() {
				if (mOwned.remove(purchase.getSku()) != null)
					listener.onConsumeFinished(purchase, new IabResult(true, "Successful consume of sku " + purchase.getSku()));
				else
					listener.onConsumeFinished(purchase, new IabResult(false, "Item not owned: " + purchase.getSku()));
			}
		});
	}

	// No purchase flow runs through an activity here.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	// Nothing to release: no service is bound.
	public void dispose() {
	}
}
