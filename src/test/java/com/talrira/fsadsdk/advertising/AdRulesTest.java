/*
 * Robolectric tests of how AdManager orders ad providers. The comparators sort providers by a
 * comma-separated priority list, manage() applies a default order chosen by the market variation,
 * and a manager pointed at a server that cannot be reached stores no priority. tearDown calls
 * BannerRotationTest.newManager again, which rewrites the static AdManager.DEFAULT_AD_PRIORITY, so
 * the next test starts from the same default.
 */
package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.talrira.fsadsdk.advertising.BannerRotationTest.Fake;
import com.talrira.fsadsdk.advertising.Comparators.AdProviderComparator;
import com.talrira.fsadsdk.advertising.Comparators.InterstitialProviderComparator;
import com.talrira.fsadsdk.advertising.providers.AdProvider;
import com.talrira.fsadsdk.advertising.providers.Interstitials.AdProviderAdMobInterstitial;
import com.talrira.fsadsdk.advertising.providers.Interstitials.AdProviderMillennialInterstitial;
import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialProvider;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
	Activity mActivity;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		BannerRotationTest.newManager(mActivity);
	}

	@Test
	public void comparatorOrdersByListThenUnnamedInAddedOrder() {
		List<AdProvider> added = Arrays.<AdProvider>asList(new Fake("amazon"), new Fake("mopub"), new Fake("x"), new Fake("admob"));
		// Names in the list come first, in list order: admob, then mopub. in_mobi is skipped
		// because no provider has that name. The unlisted amazon and x follow in the order they
		// were added.
		assertEquals("admob,mopub,amazon,x", BannerRotationTest.names(new AdProviderComparator("admob,in_mobi,mopub").sort(added)));
		List<InterstitialProvider> interstitials = Arrays.<InterstitialProvider>asList(
				new AdProviderAdMobInterstitial("id"), new AdProviderMillennialInterstitial("id"));
		// millennial is expected first because it leads the priority string, even though it was
		// added second.
		assertEquals("millennial", new InterstitialProviderComparator("millennial,admob").sort(interstitials).get(0).getName());
	}

	/**
	 * Adds five fakes in a fixed order, runs manage(), and returns "platform:order", so one string
	 * comparison checks both the platform and the sorting.
	 */
	String platformAndOrderAfterManage(int variation) {
		AdManager manager = BannerRotationTest.newManager(mActivity).withMarketVariation(variation);
		for (String name : new String[] { "amazon", "mopub", "admob", "in_mobi", "millennial" }) {
			manager.withAdProvider(new Fake(name));
		}
		manager.manage();
		return manager.getPlatformName() + ":" + BannerRotationTest.names(manager.mAdProviders);
	}

	@Test
	public void defaultPriorityPerMarketVariationAndMinimumWhenEmpty() {
		// Variation 0 gives the android platform with DEFAULT's order, and amazon comes last
		// because DEFAULT does not list it. Variation 1 switches the platform to amazon and puts
		// amazon first. Variation 9 keeps android but leads with in_mobi.
		assertEquals("android:admob,in_mobi,millennial,mopub,amazon", platformAndOrderAfterManage(0));
		assertEquals("amazon:amazon,in_mobi,millennial,mopub,admob", platformAndOrderAfterManage(1));
		assertEquals("android:in_mobi,millennial,admob,amazon,mopub", platformAndOrderAfterManage(9));
	}

	@Test
	public void unreachableServersKeepTheStoredPriorities() throws Exception {
		AdManager manager = BannerRotationTest.newManager(mActivity);
		manager.manage();
		// Polls for up to 200 rounds of 50 ms, about 10 s. Each round idles the main looper so
		// that callbacks posted by the request thread run and can set mReceivedPriorities.
		for (int i = 0; i < 200 && !manager.mReceivedPriorities; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(true, manager.mReceivedPriorities);
		// After the failed request, no providerpriority preference is expected to have been
		// written.
		assertNull(AdManager.getPrefValueString(mActivity, "providerpriority", null));
	}
}
