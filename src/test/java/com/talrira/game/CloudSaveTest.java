package com.talrira.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.talrira.utils.CloudHelper;
import com.talrira.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest {
	private static final int HCR = CloudHelper.HCR_DATA_KEY, DEVS = CloudHelper.DEVICES_LIST_KEY;
	/**
	 * Never cleared, so heard also matches lines printed by an earlier activity in the same test.
	 */
	private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
	private PrintStream mStdout;
	private int mNow;

	@Before
	public void setUp() throws Exception {
		AppStateManager.reset();
		Achievements.setPlayerAchievements();
		// This is version 1 of the save, so a client that has loaded nothing is one version
		// behind.
		AppStateManager.putData(HCR, Utils.compress("saved"));
		mNow = Utils.getNetworkTime();
		mStdout = System.out;
		System.setOut(new PrintStream(mOut, true));
	}

	@After
	public void tearDown() {
		System.setOut(mStdout);
	}

	private static MainActivity start() {
		// setup() runs create, start and resume; idle then runs the answers they posted.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return a;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean heard(String line) {
		return mOut.toString().contains("engine: " + line);
	}

	/**
	 * Arguments alternate UUID and Integer time; an odd count throws.
	 */
	private static void putDevs(Object... idAndTime) throws Exception {
		HashMap<UUID, Integer> m = new HashMap<UUID, Integer>();
		for (int i = 0; i < idAndTime.length; i += 2)
			m.put((UUID) idAndTime[i], (Integer) idAndTime[i + 1]);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ObjectOutputStream o = new ObjectOutputStream(b);
		o.writeObject(m);
		o.close();
		AppStateManager.putData(DEVS, b.toByteArray());
	}

	@SuppressWarnings("unchecked")
	private static Set<UUID> devs() throws Exception {
		return ((HashMap<UUID, Integer>) new ObjectInputStream(new ByteArrayInputStream(
				AppStateManager.getData(DEVS))).readObject()).keySet();
	}

	private static Set<UUID> set(UUID... ids) {
		return new HashSet<UUID>(Arrays.asList(ids));
	}

	@Test
	public void signInSyncsFirstDevice() throws Exception {
		byte[] saved = Utils.compress("saved");
		saved[4] = 1; // other gzip mtime, so the write-back shows
		AppStateManager.putData(HCR, saved);
		MainActivity a = start();
		assertTrue(heard("onSignInCompleted true"));
		assertEquals(set(a.mCloudHelper.getUUID()), devs());
		assertTrue(heard("onSyncDataLoaded saved conflict=false"));
		// The seed differed from a fresh compress only in byte 4, so equality here shows the app
		// wrote the loaded text back.
		assertArrayEquals(Utils.compress("saved"), AppStateManager.getData(HCR));
		MainActivity.saveCloudData("level 5");
		idle();
		start();
		assertTrue(heard("onSyncDataLoaded level 5 conflict=false"));
	}

	@Test
	public void newDeviceOverLimitIsRefused() throws Exception {
		putDevs(UUID.randomUUID(), mNow, UUID.randomUUID(), mNow, UUID.randomUUID(), mNow);
		byte[] list = AppStateManager.getData(DEVS), data = AppStateManager.getData(HCR);
		MainActivity a = start();
		assertTrue(heard("onSyncDeviceLimitReached"));
		assertFalse(a.mGameHelper.isSignedIn());
		assertFalse(heard("onSyncDataLoaded"));
		// Any write would store another array, so unchanged references mean neither key was
		// written.
		assertSame(list, AppStateManager.getData(DEVS));
		assertSame(data, AppStateManager.getData(HCR));
	}

	@Test
	public void achievementsReachEngine() {
		// a1 is unlocked but not incremental, so the engine gets true and 0 despite its 7 steps;
		// a2 is incremental in state 1, giving false and 5.
		Achievements.setPlayerAchievements(new Achievement("a1", Achievement.STATE_UNLOCKED, 0, 7),
				new Achievement("a2", 1, Achievement.TYPE_INCREMENTAL, 5));
		start();
		assertTrue(heard("onAchievementProgressLoaded a1 true 0"));
		assertTrue(heard("onAchievementProgressLoaded a2 false 5"));
	}

	@Test
	public void expiredRegistrationFreesPlace() throws Exception {
		UUID b = UUID.randomUUID(), c = UUID.randomUUID();
		// This time is one second past the sync window, so that device is dropped and this one
		// joins b and c.
		putDevs(UUID.randomUUID(), mNow - CloudHelper.DEFAULT_SYNC_WINDOW_SECONDS - 1, b, mNow, c, mNow);
		MainActivity a = start();
		assertEquals(set(a.mCloudHelper.getUUID(), b, c), devs());
		assertTrue(heard("onSyncDataLoaded saved"));
	}

	@Test
	public void whitelistedDeviceSyncs() throws Exception {
		// Only create() runs, so no sign-in starts; the helper below gets this device's UUID in
		// its comma-separated list.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).create().get();
		UUID me = a.mCloudHelper.getUUID();
		putDevs(UUID.randomUUID(), mNow, UUID.randomUUID(), mNow, UUID.randomUUID(), mNow);
		new CloudHelper(a, CloudHelper.DEFAULT_SYNC_WINDOW_SECONDS, 3, "x," + me).loadDevicesData(a.mGameHelper);
		idle();
		// The three fresh devices are gone, and only this one is written back.
		assertEquals(set(me), devs());
		assertTrue(heard("onSyncDataLoaded saved"));
	}

	@Test
	public void knownDeviceSyncsInFullListAndKeepsUuid() throws Exception {
		UUID me = Robolectric.buildActivity(MainActivity.class).create().get().mCloudHelper.getUUID();
		UUID b = UUID.randomUUID(), c = UUID.randomUUID();
		putDevs(me, mNow, b, mNow, c, mNow);
		MainActivity a = start();
		assertEquals(me, a.mCloudHelper.getUUID());
		assertFalse(heard("onSyncDeviceLimitReached"));
		assertEquals(set(me, b, c), devs());
		assertTrue(heard("onSyncDataLoaded saved"));
	}

	@Test
	public void gameDataConflictResolvedWithEngineData() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity a = c.get();
		// This client has seen no version while setUp left version 1, so this write records a
		// conflict of server "saved" against local "mine".
		AppStateManager.updateImmediate(a.mGameHelper.getApiClient(), HCR, Utils.compress("mine"));
		c.start();
		idle();
		// The load returns that pending conflict, and once it is resolved the stored save is still
		// "saved".
		assertTrue(heard("onSyncDataLoaded saved conflict=true"));
		assertEquals("saved", Utils.decompress(AppStateManager.getData(HCR)));
		// Starting the helper again reloads without the conflict.
		a.mGameHelper.onStart(a);
		idle();
		assertTrue(heard("onSyncDataLoaded saved conflict=false"));
	}
}
