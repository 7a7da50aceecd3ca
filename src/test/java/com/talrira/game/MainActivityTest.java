/*
 * Robolectric tests of MainActivity's ads against the local ad server, which is started once for
 * the class. Results come from real background work, so each test sleeps and idles the main looper
 * in turns until the expected state shows or a try limit runs out, then asserts.
 */
package com.talrira.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;

import com.talrira.fsadsdk.advertising.AdManager;

import adserver.AdServer;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static AdServer sServer;

	@BeforeClass
	public static void startServer() throws Exception {
		sServer = AdServer.start();
	}

	@AfterClass
	public static void stopServer() {
		sServer.stop();
	}

	@Test
	public void startsJoined() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdManager adManager = activity.mAdManager;
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The ad manager sits two levels below the activity's content view.
		assertSame(content, adManager.getParent().getParent());

		String priorities = null;
		// Up to 100 tries, 100 ms apart, until the provider order is saved and an ad view has been
		// added.
		for (int i = 0; i < 100 && (priorities == null || adManager.getChildCount() == 0); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			priorities = AdManager.getPrefValueString(activity, "providerpriority", null);
		}
		assertTrue(adManager.getChildCount() > 0);
		assertEquals("talrira,admob,amazon,in_mobi,millennial,mopub", priorities);
	}

	@Test
	public void houseAdsFirstShowEachCampaignOnce() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Seeded before start, with talrira first.
		AdManager.setPrefValueString(context, "providerpriority", "talrira,admob,amazon,in_mobi,millennial,mopub");
		AdManager.setPrefValueInt(context, "startup_counter", 2);
		int first = sServer.count("get_advert_image", "camp-1"), second = sServer.count("get_advert_image", "camp-2");
		Robolectric.buildActivity(MainActivity.class).setup();
		for (int i = 0; i < 100 && sServer.count("get_advert_image", "camp-1") == first; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Moves the looper clock 61 seconds so timed posts due in that span run; the sleeps after
		// let their requests finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Each campaign's image was fetched exactly once, and ignored_ads records both as camp1:1
		// and camp2:1.
		assertEquals(first + 1, sServer.count("get_advert_image", "camp-1"));
		assertEquals(second + 1, sServer.count("get_advert_image", "camp-2"));
		String shown = context.getSharedPreferences("ignored_ads", 0).getString("ignore_ads", "");
		assertTrue(shown, shown.contains("camp1:1,") && shown.contains("camp2:1,"));
	}
}
