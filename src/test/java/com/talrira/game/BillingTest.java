/*
 * Robolectric tests of in-app billing through MainActivity, a test IabHelper that holds a
 * catalogue, owned purchases and a paying switch, and the static InAppPurchaseStore. setUp resets
 * IabHelper and the store's static fields so no state is carried between tests. It also sends
 * System.out to mOut, because prices handed to the engine are checked in the printed "engine:"
 * lines. start() waits for mBillingHandler and then drains the looper once more so callbacks
 * queued after setup run.
 */
package com.talrira.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.talrira.billing.util.IabHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	static final String A = "com.talrira.hcrgtasam.adfree_150000coins";
	static final String B = "com.talrira.hcrgtasam.iap2.adfree_600000coins";
	ByteArrayOutputStream mOut = new ByteArrayOutputStream();
	PrintStream mStdout;
	Context mCtx;

	@Before
	public void setUp() {
		IabHelper.reset();
		InAppPurchaseStore.mLoaded = false;
		InAppPurchaseStore.mModified = false;
		InAppPurchaseStore.mCoins = 0;
		InAppPurchaseStore.mAdFree = 0;
		InAppPurchaseStore.mProcessedOrders = "";
		InAppPurchaseStore.mInstallRewards.clear();
		mCtx = RuntimeEnvironment.getApplication();
		mStdout = System.out;
		// Auto-flush makes each printed line reach mOut before a test reads it.
		System.setOut(new PrintStream(mOut, true));
	}

	@After
	public void tearDown() {
		System.setOut(mStdout);
	}

	MainActivity start() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits up to 200 rounds of 10 ms for billing setup to set the handler.
		for (int i = 0; i < 200 && a.mBillingHandler == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull(a.mBillingHandler);
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	boolean logged(String msg) {
		// Matches whole messages under the fsbilling tag only.
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("fsbilling"))
			if (l.msg.equals(msg))
				return true;
		return false;
	}

	@Test
	public void startupHandsCleanedPrices() throws Exception {
		IabHelper.addToCatalogue(A, "US$ 1,234.99");
		IabHelper.addToCatalogue(B, "4,99 \u20ac");
		start();
		String out = mOut.toString();
		// Currency text is expected to be removed, leaving "1,234.99" and "4,99". The newline in
		// the second check also rules out a trailing space.
		assertTrue(out, out.contains("engine: setInAppItemPrice " + A + " 1,234.99"));
		assertTrue(out, out.contains("engine: setInAppItemPrice " + B + " 4,99\n"));
		assertTrue(logged(A + ": 1,234.99"));
		assertTrue(logged(B + ": 4,99"));
	}

	@Test
	public void unpaidPurchaseAddsNothing() throws Exception {
		MainActivity a = start();
		// The paying switch is off, so the purchase is expected to add neither coins nor ad-free.
		MainActivity.purchase(A);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, InAppPurchaseStore.getCoins(a));
		assertEquals(0, InAppPurchaseStore.getAdFree(a));
	}

	@Test
	public void paidPurchaseAddsCoinsAndAdFree() throws Exception {
		IabHelper.setPaying(true);
		MainActivity a = start();
		MainActivity.purchase(B);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(600000, InAppPurchaseStore.getCoins(a));
		assertEquals(1, InAppPurchaseStore.getAdFree(a));
		MainActivity.disableAds();
		// After a paid purchase, disableAds is expected to hide the activity's ad manager.
		assertEquals(View.GONE, a.mAdManager.getVisibility());
	}

	@Test
	public void ownedPurchaseAtStartIsConsumedAndCredited() throws Exception {
		// A purchase already owned at start is expected to be credited with 150000 coins and
		// ad-free, and its order id to be marked processed.
		IabHelper.addOwnedPurchase(A, "o1");
		MainActivity a = start();
		assertEquals(150000, InAppPurchaseStore.getCoins(a));
		assertEquals(1, InAppPurchaseStore.getAdFree(a));
		assertTrue(InAppPurchaseStore.isOrderProcessed(a, "o1"));
	}

	@Test
	public void processedOrderIsConsumedButNotCreditedTwice() throws Exception {
		// o1 is marked processed beforehand, so only o2 is expected to be credited: 600000 coins
		// and not 750000.
		InAppPurchaseStore.markAsProcessed(mCtx, "o1");
		IabHelper.addOwnedPurchase(A, "o1");
		IabHelper.addOwnedPurchase(B, "o2");
		MainActivity a = start();
		assertTrue(logged("Order ID already processed: o1"));
		assertEquals(600000, InAppPurchaseStore.getCoins(a));
	}

	@Test
	public void storeGivesNoCoinsWhilePendingNorAfterProcessed() {
		// Added coins and ad-free read as 0 until markAsProcessed; afterwards they read 100 and 1.
		// After inappPurchasesProcessed, with mLoaded cleared, both read 0 again.
		InAppPurchaseStore.addCoins(mCtx, 100);
		InAppPurchaseStore.setAdFree(mCtx);
		assertEquals(0, InAppPurchaseStore.getCoins(mCtx));
		assertEquals(0, InAppPurchaseStore.getAdFree(mCtx));
		InAppPurchaseStore.markAsProcessed(mCtx, null);
		assertEquals(100, InAppPurchaseStore.getCoins(mCtx));
		assertEquals(1, InAppPurchaseStore.getAdFree(mCtx));
		InAppPurchaseStore.inappPurchasesProcessed(mCtx);
		InAppPurchaseStore.mLoaded = false;
		assertEquals(0, InAppPurchaseStore.getCoins(mCtx));
		assertEquals(0, InAppPurchaseStore.getAdFree(mCtx));
	}

	@Test
	public void installRewardsComeOutFirstInFirstOut() {
		// Rewards come back as "package###amount" in the order they were added, and null once none
		// are left.
		InAppPurchaseStore.addInstallReward(mCtx, "com.a", 5);
		InAppPurchaseStore.addInstallReward(mCtx, "com.b", 7);
		assertEquals("com.a###5", InAppPurchaseStore.getInstallReward(mCtx));
		assertEquals("com.b###7", InAppPurchaseStore.getInstallReward(mCtx));
		assertNull(InAppPurchaseStore.getInstallReward(mCtx));
	}
}
