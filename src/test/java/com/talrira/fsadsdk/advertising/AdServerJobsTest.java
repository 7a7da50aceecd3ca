package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import com.talrira.fsadsdk.advertising.json.EmptyJsonResultContainer;
import com.talrira.fsadsdk.advertising.json.IResultContainer;
import com.talrira.fsadsdk.advertising.providers.AdProviderFs;
import com.talrira.fsadsdk.advertising.providers.Talrira.Campaign;
import com.talrira.hcrgtasam.R;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdServerJobsTest {
	static AdServer server;
	Activity act;
	int failed;
	/**
	 * Answers true for every link asked about before showing, and false for every click.
	 */
	LinkListener links = new LinkListener() {
		public boolean canShowAdWithLink(String link) { return true; }
		public boolean clickAdWithLink(String link) { return false; }
	};

	@BeforeClass public static void up() throws Exception { server = AdServer.start(); }
	@AfterClass public static void down() { server.stop(); }
	@Before public void setUp() { act = Robolectric.buildActivity(Activity.class).setup().get(); }

	/**
	 * The base path is appended to the server address, so each test chooses the server's paths by
	 * prefix, such as "none/". The subclass adds one to failed on each banner failure.
	 */
	AdManager manager(String base) {
		return new AdManager(act, links) {
			@Override public void onAdViewFailed() { failed++; }
		}.withBaseServerAddress("http://127.0.0.1:3000/" + base);
	}

	void until(Callable<Boolean> done) throws Exception {
		// Tries up to 300 rounds of 50 ms, about 15 s. The check after the loop makes a timeout
		// fail with "timed out" and not pass silently.
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.call());
	}

	Callable<Boolean> received(final AdManager am) {
		return new Callable<Boolean>() { public Boolean call() { return am.mReceivedPriorities; } };
	}

	Callable<Boolean> counted(final String endpoint, final String guid) {
		return new Callable<Boolean>() { public Boolean call() { return server.count(endpoint, guid) > 0; } };
	}

	/**
	 * Registers an AdProviderFs and creates it directly, without manage(), so only the house ad
	 * path runs.
	 */
	AdManager showHouseAd() {
		AdManager am = manager("");
		AdProviderFs fs = new AdProviderFs(links);
		am.withAdProvider(fs);
		fs.adProviderCreate(false);
		return am;
	}

	String promoName() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.apprelease_app_name)).getText().toString();
	}

	void press(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/**
	 * Expects, after startup, the stored priority list, a reward setting of 20000, a pending
	 * install reward of 25 and the promotion "Hill Racer". Pressing never makes the next dialog
	 * show "Puzzle Town". Clearing ignored_appreleases lets the first promotion come back, and
	 * pressing yes records an install reward of 50.
	 */
	@Test public void startupStoresSettingsAndShowsPromotions() throws Exception {
		AdManager am = manager("");
		am.manage();
		until(received(am));
		assertEquals("talrira,admob,amazon,in_mobi,millennial,mopub", AdManager.getPrefValueString(act, "providerpriority", null));
		assertEquals(20000, ApplicationSettings.getValueInt(act, "reward.videoplay", 0));
		assertEquals(25, Reward.getPendingInstallReward(act, "com.example.farm").getAmount());
		assertEquals("Hill Racer", promoName());
		press(R.id.apprelease_button_never);
		new CrossPromotionDialog(am, links).execute(0, 0);
		assertEquals("Puzzle Town", promoName());
		act.getSharedPreferences("ignored_appreleases", 0).edit().clear().commit();
		new CrossPromotionDialog(am, links).execute(0, 0);
		press(R.id.apprelease_button_yes);
		assertEquals(50, Reward.getPendingInstallReward(act, "com.example.racer").getAmount());
	}

	@Test public void non200AnswerGivesEmptyContainer() throws Exception {
		// The "none/" prefix leads to the non-200 answer, which is expected to give an
		// EmptyJsonResultContainer with an empty priority string, no settings and no promotions.
		AdManager am = manager("none/");
		am.manage();
		until(received(am));
		IResultContainer c = am.getContainer();
		assertTrue(c instanceof EmptyJsonResultContainer);
		assertEquals("", c.getApplicationInfo().getPriorityList());
		assertTrue(c.getSettings().getSettings().isEmpty());
		assertFalse(am.hasPromotions());
	}

	@Test public void valueIntDefaultsForNoNumber() {
		// "abc" is not a number, so the default 7 comes back.
		ApplicationSettings.setValue(act, "x", "abc");
		assertEquals(7, ApplicationSettings.getValueInt(act, "x", 7));
	}

	/**
	 * Expects camp-1's image to be fetched and shown, with "camp1:1," in ignored_ads recording one
	 * showing. A click is expected to open the market link and to make the server count
	 * increment_ad_requests for camp-1.
	 */
	@Test public void houseAdShowsFirstCampaignAndCountsClick() throws Exception {
		AdManager am = showHouseAd();
		until(counted("get_advert_image", "camp-1"));
		assertNotNull(((ImageView) am.getChildAt(0)).getDrawable());
		assertEquals("camp1:1,", act.getSharedPreferences("ignored_ads", 0).getString("ignore_ads", ""));
		am.getChildAt(0).performClick();
		assertEquals("market://details?id=com.example.puzzle", shadowOf(act).getNextStartedActivity().getDataString());
		until(counted("increment_ad_requests", "camp-1"));
	}

	@Test public void houseAdResumeWhileCountdownPendingKeepsOneTimer() throws Exception {
		// With "none/" the provider first fails once, which the wait checks for. It is then given
		// two campaigns by hand and resumed while its countdown is pending. After 61 s, failed is
		// expected to be exactly 2, so only one timer fired.
		AdManager am = manager("none/");
		AdProviderFs fs = new AdProviderFs(links);
		am.withAdProvider(fs);
		fs.adProviderCreate(false);
		until(new Callable<Boolean>() { public Boolean call() { return failed == 1; } });
		// The string ends each JSON object after its identifier, so both campaigns share the same
		// image, link and counts.
		String image = "', advert_image: 'http://127.0.0.1:3000/images/promo-puzzle.png', click_link: 'x', max_show_times: 9, start_count: 0}";
		fs.start(Arrays.asList(new Campaign(new JSONObject("{guid: 'a', identifier: 'a" + image)),
				new Campaign(new JSONObject("{guid: 'b', identifier: 'b" + image))));
		fs.adResume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(2, failed);
	}

	@Test @Config(qualifiers = "w800dp-h600dp") public void houseAdTakesLargestSlotThatFits() {
		// On an 800dp-wide screen the chosen slot is expected to be 728 wide.
		assertEquals(728, showHouseAd().getChildAt(0).getLayoutParams().width);
	}

	@Test public void houseAdSkipsCampaignPastMaxOrBeforeStartCount() throws Exception {
		// The ignored_ads entry gives camp1 four showings, and no camp-2 image is expected at the
		// default startup counter. After startup_counter is set to 2, a second house ad is
		// expected to fetch camp-2.
		act.getSharedPreferences("ignored_ads", 0).edit().putString("ignore_ads", "camp1:4,").commit();
		showHouseAd();
		until(new Callable<Boolean>() { public Boolean call() { return failed > 0; } });
		assertEquals(0, server.count("get_advert_image", "camp-2"));
		AdManager.setPrefValueInt(act, "startup_counter", 2);
		showHouseAd();
		until(counted("get_advert_image", "camp-2"));
	}

	@Test public void houseAdImageMissingHandsOverOnce() throws Exception {
		// Both campaigns are given show counts and the startup counter is set to 100. After the
		// first failure, ten more rounds of 50 ms check that images/missing.png was requested only
		// once and that failed stays at 1.
		act.getSharedPreferences("ignored_ads", 0).edit().putString("ignore_ads", "camp1:4,camp2:6,").commit();
		AdManager.setPrefValueInt(act, "startup_counter", 100);
		showHouseAd();
		until(new Callable<Boolean>() { public Boolean call() { return failed > 0; } });
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, server.count("images/missing.png", null));
		assertEquals(1, failed);
	}

	@Test public void ratingOnEighthResumeAndNotAfterNever() {
		AdManager am = manager("");
		am.mAppRatingDialog = new AppRatingDialog(am, 0);
		for (int i = 0; i < 7; i++) am.onResume();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		am.onResume();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 8; i++) am.onResume();
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
		new AppRatingDialog(am, 1).showDialog();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("amzn://apps/android?p=" + act.getPackageName(), shadowOf(act).getNextStartedActivity().getDataString());
	}
}
