/*
 * Robolectric test that an install reward the ad server offers for com.example.farm is handed out
 * by InAppPurchaseStore only after the package is installed, and just once, with each check
 * following a pause and resume.
 */
package com.talrira.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.content.pm.PackageInfo;
import android.os.Looper;
import com.talrira.fsadsdk.advertising.Reward;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InstallRewardTest {
	static AdServer server;

	@BeforeClass public static void up() throws Exception { server = AdServer.start(); }
	@AfterClass public static void down() { server.stop(); }

	/**
	 * These static fields outlive a test, so they are cleared after each one.
	 */
	@After public void reset() {
		InAppPurchaseStore.mInstallRewards.clear();
		InAppPurchaseStore.mLoaded = false;
		InAppPurchaseStore.mModified = false;
	}

	@Test public void installedAppsPendingRewardReachesStoreOnce() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		// Waits in real time for the reward fetched from the server, up to 300 tries 50 ms apart,
		// idling the main looper on each turn.
		for (int i = 0; i < 300 && Reward.getPendingInstallReward(a, "com.example.farm") == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		c.pause().resume();
		assertNull(InAppPurchaseStore.getInstallReward(a));
		PackageInfo p = new PackageInfo();
		p.packageName = "com.example.farm";
		shadowOf(a.getPackageManager()).installPackage(p);
		c.pause().resume();
		assertEquals("com.example.farm###25", InAppPurchaseStore.getInstallReward(a));
		c.pause().resume();
		assertNull(InAppPurchaseStore.getInstallReward(a));
		c.pause().stop().destroy();
	}
}
