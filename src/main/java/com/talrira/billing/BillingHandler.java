/*
 * Connects to Google Play in-app billing through IabHelper, maps each known product ID to the
 * number of coins it grants, and credits the player when a purchase is consumed. The constructor
 * starts setup. Once setup succeeds, it queries the inventory for every mapped ID, passes each
 * price to MainActivity and consumes any item still owned. purchase() launches the buy flow with a
 * fresh UUID payload and, on a matching result, hands the purchase to consume(). The consume
 * callback adds coins, sets the ad-free flag and records the order ID through InAppPurchaseStore.
 * All of these calls share one helper, which onDestroy() releases.
 */
package com.talrira.billing;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.talrira.billing.util.IabHelper;
import com.talrira.billing.util.IabResult;
import com.talrira.billing.util.Inventory;
import com.talrira.billing.util.Purchase;
import com.talrira.game.InAppPurchaseStore;
import com.talrira.game.MainActivity;
import com.talrira.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingHandler  {
	
	private static final String TAG = "fsbilling";
	private IabHelper mIabHelper = null;
	/**
	 * Maps product ID to coin amount, e.g. iap2.adfree_600000coins grants 600000. The key set is
	 * also the SKU list sent to the inventory query and the only set of IDs that purchase() and
	 * consume() will credit.
	 */
	private Map<String,Integer> mIaps = new HashMap<String, Integer>();
	private Context mContext = null;
	// Base64-encoded public key used by IabHelper to verify purchases
	private static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	public BillingHandler(Context context) {
		
		mContext = context;

		// Initialize the IAP IDs and how much virtual currency you get with each IAP
		mIaps.put("com.talrira.hcrgtasam.adfree_150000coins", 150000);
		mIaps.put("com.talrira.hcrgtasam.adfree_300000coins", 300000);
		mIaps.put("com.talrira.hcrgtasam.adfree_750000coins", 750000);
		mIaps.put("com.talrira.hcrgtasam.adfree_2000000coins", 2000000);
		mIaps.put("com.talrira.hcrgtasam.adfree_4000000coins", 4000000);
		mIaps.put("com.talrira.hcrgtasam.adfree_8000000coins", 8000000);
		mIaps.put("com.talrira.hcrgtasam.adfree_20000000coins", 20000000);
		mIaps.put("com.talrira.hcrgtasam.iap2.adfree_300000coins", 300000);
		mIaps.put("com.talrira.hcrgtasam.iap2.adfree_600000coins", 600000);
		mIaps.put("com.talrira.hcrgtasam.iap2.adfree_1500000coins", 1500000);
		mIaps.put("com.talrira.hcrgtasam.iap2.adfree_4000000coins", 4000000);
		mIaps.put("com.talrira.hcrgtasam.iap2.adfree_8000000coins", 8000000);
		mIaps.put("com.talrira.hcrgtasam.iap2.adfree_16000000coins", 16000000);
		mIaps.put("com.talrira.hcrgtasam.iap2.adfree_40000000coins", 40000000);
		mIaps.put("com.talrira.hcrgtasam.iap3.adfree_600000coins", 600000);
		mIaps.put("com.talrira.hcrgtasam.iap3.adfree_1200000coins", 1200000);
		mIaps.put("com.talrira.hcrgtasam.iap3.adfree_3000000coins", 3000000);
		mIaps.put("com.talrira.hcrgtasam.iap3.adfree_8000000coins", 8000000);
		mIaps.put("com.talrira.hcrgtasam.iap3.adfree_16000000coins", 16000000);
		mIaps.put("com.talrira.hcrgtasam.iap3.adfree_32000000coins", 32000000);
		mIaps.put("com.talrira.hcrgtasam.iap3.adfree_80000000coins", 80000000);
		mIaps.put("com.talrira.hcrgtasam.iap4.adfree_1200000coins", 1200000);
		mIaps.put("com.talrira.hcrgtasam.iap4.adfree_2400000coins", 2400000);
		mIaps.put("com.talrira.hcrgtasam.iap4.adfree_6000000coins", 6000000);
		mIaps.put("com.talrira.hcrgtasam.iap4.adfree_16000000coins", 16000000);
		mIaps.put("com.talrira.hcrgtasam.iap4.adfree_32000000coins", 32000000);
		mIaps.put("com.talrira.hcrgtasam.iap4.adfree_64000000coins", 64000000);
		mIaps.put("com.talrira.hcrgtasam.iap4.adfree_160000000coins", 160000000);

		// Setup runs asynchronously, so the inventory query happens only inside the listener
		// below, after setup reports its result.
		mIabHelper = new IabHelper(context, base64EncodedPublicKey);
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                   public void onIabSetupFinished(IabResult result)  {
						try {
							if (result.isSuccess()) {
								IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
									
									@Override
									public void onQueryInventoryFinished(IabResult result,	Inventory inventory) {
										if (result.isFailure()) {
											Log.d(TAG, "Failed to query IAP inventory: " + result.getMessage());
										}
										else {				
											// Go through all known IAPs
											Set<String> iaps = mIaps.keySet();
											for (String id : iaps) 	{
												// Update view with price information from Google Play
												if (inventory.hasDetails(id)) {
													String price = inventory.getSkuDetails(id).getPrice();
													// Keep only digits and separators
													price = price.replaceAll("[^0-9.,]", "");
													Log.d(TAG, id + ": " + price);
													MainActivity.setInAppItemPrice(id, price);
												}
											
												// An item that is owned but not yet consumed is
												// consumed here, so its coins are credited and it
												// can be bought again.
												if (inventory.hasPurchase(id)) {
													consume(inventory.getPurchase(id));
												}
											}
										}
									}

								};
								
								// Query the inventory of in-app purchases
								List<String> iaps = new ArrayList<String>();
								iaps.addAll(mIaps.keySet());
								mIabHelper.queryInventoryAsync(true, iaps, mQueryFinishedListener);

							} 
							
							else {
                               // On setup failure only a short toast appears; no inventory query
                               // runs, so no prices reach MainActivity.
                               Toast.makeText(mContext, "Unable to connect to Android market billing", Toast.LENGTH_SHORT).show();
							}
						}
						catch (Exception e)	{
							e.printStackTrace();
						}
                   }
               });
	}
	
	/**
	 * Returns the shared helper, or null once onDestroy() has run.
	 */
	public IabHelper getHelper() {
		return mIabHelper;
	}

	public void onDestroy() {
		if (mIabHelper != null) {
			mIabHelper.dispose();
		}
		// After this, purchase() and consume() have no helper to call, so this instance is not
		// meant to be used again.
		mIabHelper = null;
		
	}
	

	/**
	 * Coins are credited only inside the callback and only when the consume succeeds, so a credit
	 * always follows Google Play removing the item from the account.
	 */
	private void consume(Purchase purchase) {
		
		IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
			
			@Override
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				
				String id = purchase.getSku();
				
				// Consumed, so the item can be purchased again in the future
				if (result.isSuccess()) {
				
					// Give the player the purchased items
					if (mIaps.containsKey(id)) {
						
						// Make sure we don't process the order twice
						if (InAppPurchaseStore.isOrderProcessed(mContext, purchase.getOrderId()) && ! id.equals("android.test.purchased")) {
							Log.d(TAG, "Order ID already processed: " + purchase.getOrderId());
						}
						else {
							Log.d(TAG, "Processing order ID: " + purchase.getOrderId());
							// The amount comes from the map, so an order for adfree_150000coins
							// adds 150000. The order is marked processed only after coins and the
							// ad-free flag are stored.
							InAppPurchaseStore.addCoins(mContext, mIaps.get(id));
							InAppPurchaseStore.setAdFree(mContext);
							InAppPurchaseStore.markAsProcessed(mContext, purchase.getOrderId());
						}
					}
					else {
						Log.d(TAG, "Internal error: IAP value not found");					
					}
				}
				else {
					Log.d(TAG, "Failed to consume: " + id);
					Log.e(TAG, result.getMessage());				
				}
			}
		};
		
		Log.d(TAG, "Consuming: " + purchase.getSku());
		mIabHelper.consumeAsync(purchase, consumeListener);
	}
	
	public void purchase(Activity activity, String id) {
		
		// A new payload is made for each purchase call. The listener captures it and rejects any
		// result whose developer payload differs.
		final String randomUuid = UUID.randomUUID().toString();
		
		IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = 
				new IabHelper.OnIabPurchaseFinishedListener() {

					public void onIabPurchaseFinished(IabResult result,	Purchase purchase) {

						Log.d(TAG, "onIabPurchaseFinished");

						if (result.isFailure()) {
							Log.d(TAG, "Failed to purchase: " + result.getMessage());
						}


						else {
							// Check to make sure this is our generated random UUID
							if (purchase.getDeveloperPayload().equals(randomUuid)) {
								// Give the player the purchased items so they can be used in the game
								// Consume so they can be purchased again in the future
								for (String id : mIaps.keySet()) {
									// Only SKUs present in the map are consumed; a purchase with
									// any other SKU is neither consumed nor credited here.
									if (purchase.getSku().equals(id)) {
										Log.d(TAG, "Purchased item: " + id);
										consume(purchase);
										break;
									}
								}
							}
							else {
								Log.d(TAG, "UUID payload mismatch, failed to purchase: " + result.getMessage());
							}

						}
					}
				};
		
		// The randomly generated UUID is supplied as developer payload and checked when the purchase finishes
		Log.d(TAG, "Starting purchase: " + id);
		// 10001 is the request code the purchase result comes back with. The UUID is passed as the
		// developer payload.
		mIabHelper.launchPurchaseFlow(activity, id, 10001, mPurchaseFinishedListener, randomUuid);
	}
}
