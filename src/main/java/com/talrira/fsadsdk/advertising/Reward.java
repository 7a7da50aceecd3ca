package com.talrira.fsadsdk.advertising;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A reward for installing another app. Pending rewards are kept in shared preferences as
 * package name -> amount until the game has given them.
 */
public class Reward {
	static final String PREFS_NAME = "PENDING_REWARDS";

	private String mPackageName;
	private int mAmount;
	private boolean mGiven = false;

	Reward(String packageName, int amount) {
		mPackageName = packageName;
		mAmount = amount;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public int getAmount() {
		return mAmount;
	}

	public void setGiven(boolean given) {
		mGiven = given;
	}

	private static SharedPreferences getPrefs(Activity activity) {
		return activity.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
	}

	public static void addPendingReward(String packageName, int amount, Activity activity) {
		AdUtils.log("Pending install reward: " + packageName + " " + amount);
		getPrefs(activity).edit().putInt(packageName, amount).commit();
	}

	/**
	 * The pending reward for the app, or null if there is none.
	 */
	public static Reward getPendingInstallReward(Activity activity, String packageName) {
		SharedPreferences prefs = getPrefs(activity);
		if (!prefs.contains(packageName))
			return null;
		return new Reward(packageName, prefs.getInt(packageName, 0));
	}

	/**
	 * The pending rewards whose app is installed now.
	 */
	public static List<Reward> getPendingInstallRewards(Activity activity) {
		List<Reward> rewards = new ArrayList<Reward>();
		PackageManager manager = activity.getPackageManager();
		for (Map.Entry<String, ?> entry : getPrefs(activity).getAll().entrySet()) {
			try {
				manager.getPackageInfo(entry.getKey(), 0);
				rewards.add(new Reward(entry.getKey(), (Integer) entry.getValue()));
			} catch (PackageManager.NameNotFoundException e) {
				// not installed yet, stays pending
			}
		}
		return rewards;
	}

	/**
	 * Drops the given rewards of the list from the pending store.
	 */
	public static void updateRewardsStatus(List<Reward> rewards, Activity activity) {
		SharedPreferences.Editor editor = getPrefs(activity).edit();
		for (Reward reward : rewards) {
			if (reward.mGiven)
				editor.remove(reward.mPackageName);
		}
		editor.commit();
	}
}
