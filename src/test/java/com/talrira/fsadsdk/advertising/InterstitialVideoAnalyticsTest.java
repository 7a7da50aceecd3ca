/*
 * Robolectric tests of AdManager's interstitials, video ads and analytics, partly through
 * MainActivity's static entry points. Rec writes "name event" lines to a shared log, so the order
 * of loads, failures and shows across providers is checked as one string. idle advances the main
 * looper's clock by whole seconds, which drives the reload timeouts. shown counts every dialog the
 * shadow has seen so far.
 */
package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.talrira.game.MainActivity;
import com.talrira.fsadsdk.advertising.providers.Interstitials.*;
import com.talrira.fsadsdk.advertising.video.providers.SupersonicVideoAds;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialVideoAnalyticsTest {
	Activity act;
	List<String> log = new ArrayList<String>();

	class Rec implements InterstitialListener {
		String n;
		Rec(String n) { this.n = n; }
		public void onLoaded() { log.add(n + " loaded"); }
		public void onShow() { log.add(n + " show"); }
		public void onDismiss() { log.add(n + " dismiss"); }
		public void onFailed() { log.add(n + " failed"); }
		public void onInteract() {}
	}

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	AdManager am() {
		// The base address is on local port 1, and no request to it is expected to succeed.
		return new AdManager(act, null).withBaseServerAddress("http://127.0.0.1:1/");
	}

	void idle(long s) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
	}

	int shown() {
		return ShadowDialog.getShownDialogs().size();
	}

	@Test
	public void interstitialShowsEachLoadOnceAndReloadsAfterTimeout() {
		// The activity is only created, so a show request must display nothing. Once it is
		// visible, two requests show one dialog. After dismissal, 29 s is still within the reload
		// time, and 2 s more allows a second dialog.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity.showInterstitial();
		assertEquals(0, shown());
		c.start().resume().visible();
		idle(0);
		MainActivity.showInterstitial();
		MainActivity.showInterstitial();
		assertEquals(1, shown());
		ShadowDialog.getLatestDialog().dismiss();
		idle(29);
		MainActivity.showInterstitial();
		assertEquals(1, shown());
		idle(2);
		MainActivity.showInterstitial();
		assertEquals(2, shown());
	}

	@Test
	public void failingInterstitialHandsOverToNextInRound() {
		// With a 5000 ms reload timeout, admob with an empty id fails within 4 s, mm loads at the
		// 5 s mark, and a show request then shows mm.
		AdManager am = am().withInterstitialReloadTimeout(5000)
				.withInterstitialProvider(new AdProviderAdMobInterstitial("", new Rec("admob")))
				.withInterstitialProvider(new AdProviderMillennialInterstitial("apid", new Rec("mm")));
		am.manage();
		idle(4);
		assertEquals("[admob failed]", log.toString());
		idle(1);
		assertEquals("[admob failed, mm loaded]", log.toString());
		am.showInterstitial();
		idle(0);
		assertEquals("[admob failed, mm loaded, mm show]", log.toString());
		log.clear();
		// a provider whose ad object is gone fails its load at once, and the manager hands over
		am = am().withInterstitialReloadTimeout(5000)
				.withInterstitialProvider(new AdProviderMillennialInterstitial("apid", new Rec("mm")));
		AdProviderAdMobInterstitial dropped = new AdProviderAdMobInterstitial("unit", new Rec("admob"));
		// The dropped provider shares the manager's interstitial manager but is not in its list,
		// so its failure has to be passed to the listed mm provider.
		dropped.setInterstitialManager(am.mInterstitialManager);
		dropped.loadInterstitial();
		idle(5);
		assertEquals("[admob failed, mm loaded]", log.toString());
		log.clear();
		am = am().withInterstitialReloadTimeout(5000)
				.withInterstitialProvider(new AdProviderAdMobInterstitial("", new Rec("admob")))
				.withInterstitialProvider(new AdProviderMillennialInterstitial("", new Rec("mm")));
		am.manage();
		// With both ids empty, the round wraps around: in 10 s admob fails twice and mm once, in
		// that order.
		idle(10);
		assertEquals("[admob failed, mm failed, admob failed]", log.toString());
	}

	@Test
	public void interstitialsReorderedOnlyWhenAsked() {
		for (boolean reorder : new boolean[] { false, true }) {
			// The same "millennial,admob" list is used in both passes. Without reordering the
			// first provider stays admob, as added; with reordering millennial moves to the front.
			AdManager am = am().inTestMode("millennial,admob").reorderInterstitials(reorder)
					.withInterstitialProvider(new AdProviderAdMobInterstitial("unit"))
					.withInterstitialProvider(new AdProviderMillennialInterstitial("apid"));
			am.manage();
			assertEquals(reorder ? "millennial" : "admob", am.mInterstitialManager.mInterstitialProviders.get(0).getName());
		}
	}

	@Test
	public void videoAdsPlayUntilNoMoreOffers() {
		SupersonicVideoAds v = new SupersonicVideoAds();
		// Registration keys the provider by the name "supersonic".
		assertSame(v, am().withVideoProvider(v).videoProviders.get("supersonic"));
		Robolectric.buildActivity(MainActivity.class).setup();
		idle(0);
		assertTrue(MainActivity.hasVideoCampaigns());
		// Three plays are expected to succeed, with campaigns still left after the first two and
		// none after the third. After initialize(null), playVideo is expected to return false.
		for (int i = 0; i < 3; i++) {
			assertTrue(MainActivity.playVideo(0));
			ShadowDialog.getLatestDialog().dismiss();
			idle(0);
			assertEquals(i < 2, MainActivity.hasVideoCampaigns());
		}
		v.initialize(null);
		assertFalse(MainActivity.playVideo(0));
	}

	@Test
	public void pageViewsReachTrackerUntilPause() {
		// The startup view from manage() comes first and "menu" second. "late" is sent after
		// onPause, so exactly two views are expected.
		AdManager am = am().withAnalyticsProvider(1, "UA-TEST", null);
		am.manage();
		Tracker t = GoogleAnalytics.getInstance(act).getTracker("UA-TEST");
		am.trackPageView("menu");
		am.onPause();
		am.trackPageView("late");
		assertTrue(t.getSentViews().get(0).startsWith("appStartup/"));
		assertEquals("menu", t.getSentViews().get(1));
		assertEquals(2, t.getSentViews().size());
	}
}
