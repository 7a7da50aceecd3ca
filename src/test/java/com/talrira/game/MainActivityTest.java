package com.talrira.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.talrira.fsadsdk.advertising.AdManager;

import adserver.AdServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		assertSame(content, adManager.getParent().getParent());

		String priorities = null;
		for (int i = 0; i < 100 && (priorities == null || adManager.getChildCount() == 0); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			priorities = AdManager.getPrefValueString(activity, "providerpriority", null);
		}
		assertTrue(adManager.getChildCount() > 0);
		assertEquals("talrira,admob,amazon,in_mobi,millennial,mopub", priorities);
	}
}
