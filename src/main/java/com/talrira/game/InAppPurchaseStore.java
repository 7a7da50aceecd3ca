/*
 * Holds process-wide purchase state in static fields: a coin count, an ad-free flag, a queue of
 * install rewards and a string of processed order ids. It is loaded lazily from two
 * SharedPreferences files and written back by saveStore. Mutators set mModified, and while it is
 * set getCoins and getAdFree report 0. markAsProcessed or inappPurchasesProcessed clear it.
 * inappPurchasesProcessed also zeroes coins and ad-free before saving, so each stored amount is
 * handed out once.
 */
package com.talrira.game;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrira.utils.Log;

import java.util.ArrayList;

public class InAppPurchaseStore {
	static final String PREFS_NAME = "iap_db";
	static final String PREFS_PROCESSED = "iap_processed";
	static final String TAG = "fsiap";
	
	private static final String INSTALL_REWARDS = "installRewards";
	private static final String INSTALL_REWARD_SEPARATOR = "###";
	private static final String NUM_COINS = "numCoins";
	private static final String AD_FREE = "adfree";
	
	static volatile boolean mModified = false;
	static volatile ArrayList<String> mInstallRewards = new ArrayList<String>();
	static volatile int mCoins = 0;
	static volatile int mAdFree = 0;
	/**
	 * Each order id is wrapped in brackets and appended, for example "[a1][b2]".
	 */
	static volatile String mProcessedOrders = "";
	static volatile boolean mLoaded = false;
	
	public static void loadStore(Context context) {
		// Processed orders live in a separate file, so the clear in saveStore never erases them.
		mProcessedOrders = context.getSharedPreferences(PREFS_PROCESSED, 0).getString("processed_orders", "");
		mCoins = context.getSharedPreferences(PREFS_NAME, 0).getInt(NUM_COINS, 0);
		mAdFree = context.getSharedPreferences(PREFS_NAME, 0).getInt(AD_FREE, 0);
		mInstallRewards.clear();
		// The list is stored as a size key plus one key per entry: installRewards_0 up to
		// installRewards_(size-1).
		int rewards_size = context.getSharedPreferences(PREFS_NAME, 0).getInt(INSTALL_REWARDS + "_size", 0);
		for (int i = 0; i < rewards_size; i++) {
			String s = context.getSharedPreferences(PREFS_NAME, 0).getString(INSTALL_REWARDS + "_" + i, "");
			mInstallRewards.add(s);
		}
		mLoaded = true;
	}
	
	public static void saveStore(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
		// Clearing rebuilds the file from memory, so entries left over from a longer list are
		// dropped.
		editor.clear();
		editor.putInt(NUM_COINS, mCoins);
		editor.putInt(AD_FREE, mAdFree);
		editor.putInt(INSTALL_REWARDS + "_size", mInstallRewards.size());
		for (int i = 0; i < mInstallRewards.size(); i++) {
			String s = mInstallRewards.get(i);
			editor.putString(INSTALL_REWARDS + "_" + i, s);
		}
		editor.commit();
	}
		
	/**
	 * The reward is only queued in memory; it reaches storage on the next saveStore.
	 */
	public static synchronized void addInstallReward(Context context, String name, int amount) {
		mModified = true;
		if(!mLoaded)
			loadStore(context);
		// encode as name###amount
		mInstallRewards.add(name + INSTALL_REWARD_SEPARATOR + amount);
		Log.d(TAG, "Install reward added: " + name);
	}
	
	public static synchronized String getInstallReward(Context context) {
		if(!mLoaded)
			loadStore(context);
		String updated = null;
		if (mInstallRewards.size() == 0)
			updated = null;
		else {
			// Rewards leave in the order they were added. The consumed one is saved away at once,
			// so a restart cannot hand it out again.
			updated = mInstallRewards.get(0);
			mInstallRewards.remove(0);
			Log.d(TAG, "Install reward consumed: " + updated);
			//save small changes straight away
			saveStore(context);
		}
		
		return updated;
	}
	
	public static synchronized boolean hasInstallReward(Context context) {
		if(!mLoaded)
			loadStore(context);
		return mInstallRewards.size() > 0;
	}

	public static synchronized void addCoins(Context context, int num) {
		mModified = true;
		if(!mLoaded)
			loadStore(context);
		// Kept in memory until saveStore runs, for example through markAsProcessed.
		mCoins += num;
	}
		
	public static synchronized void setAdFree(Context context) {
		mModified = true;
		if(!mLoaded)
			loadStore(context);
		mAdFree = 1;
	}
		
	/**
	 * For example, after addCoins(context, 100) this returns 0 until markAsProcessed runs; from
	 * then it returns 100 until inappPurchasesProcessed zeroes it.
	 */
	public static synchronized int getCoins(Context context) {
		if (mModified) {
			// Unprocessed changes pending; hand out nothing yet.
			return 0;
		}
		if(!mLoaded)
			loadStore(context);
		if (mCoins > 0)
			Log.d(TAG, "Player received " + mCoins + " stored coins");

		return mCoins;
	}
	
	public static synchronized int getAdFree(Context context) {
		if (mModified) {
			// Unprocessed changes pending; hand out nothing yet.
			return 0;
		}
		if(!mLoaded)
			loadStore(context);
		if (mAdFree > 0)
			Log.d(TAG, "Player received " + mAdFree + " stored ad-free");

		return mAdFree;
	}
		
	/**
	 * Zeroing before saving marks the pending coins and ad-free as delivered; install rewards are
	 * left as they are.
	 */
	public static synchronized void inappPurchasesProcessed(Context context) {
		mCoins = 0;
		mAdFree = 0;
		saveStore(context);
		mModified = false;
		Log.d(TAG, "inappPurchasesProcessed");
	}
	
	public static synchronized boolean isOrderProcessed(Context context, String orderId) {
		if(!mLoaded)
			loadStore(context);
		// The brackets stop partial matches: id "12" searches for "[12]", which "[123]" does not
		// contain.
		String id = "[" + orderId + "]";
		if (mProcessedOrders.contains(id))
			return true;
		return false;
	}
	
	public static synchronized void markAsProcessed(Context context, String orderId) {
		// A null order id records nothing, yet the store is still saved and mModified is cleared.
		if (orderId != null) {
			String id = "[" + orderId + "]";
			mProcessedOrders += id;
			SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_PROCESSED, 0).edit();
			editor.putString("processed_orders", mProcessedOrders);
			editor.commit();
		}
		// need to save the install reward store as well
		saveStore(context);
		mModified = false;
	}
}
