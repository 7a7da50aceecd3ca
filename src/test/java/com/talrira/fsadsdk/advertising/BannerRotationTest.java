/*
 * Robolectric tests of AdManager's banner rotation. They check which provider view is added and in
 * what order, the REFRESH_LIMIT wait before a provider is used again, that enable plus resume
 * starts rotation once, the countdowns of the Millennial, Amazon and MoPub banners, and pause and
 * resume on disable and enable. Fake counts create, pause and resume calls without drawing
 * anything. newManager and names are also used by AdRulesTest. Rotation waits on mWaitingThread
 * and posts to the main looper, so settle drains the looper, waits for that field to clear, and
 * drains the looper again.
 */
package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.talrira.fsadsdk.advertising.providers.AdProvider;
import com.talrira.fsadsdk.advertising.providers.AdProviderAdmob;
import com.talrira.fsadsdk.advertising.providers.AdProviderAmazon;
import com.talrira.fsadsdk.advertising.providers.AdProviderMillenial;
import com.talrira.fsadsdk.advertising.providers.AdProviderMoPub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerRotationTest {
	/**
	 * newManager writes this into the static AdManager.DEFAULT_AD_PRIORITY, so every manager it
	 * builds starts from the same order whatever an earlier test set.
	 */
	static final String DEFAULT = "admob,in_mobi,millennial,mopub,mobfox";
	AdManager mManager;

	static class Fake extends AdProvider {
		final String mName;
		int mCreates, mPauses, mResumes;

		Fake(String name) {
			mName = name;
		}

		public String getName() {
			return mName;
		}

		public void adProviderCreate(boolean testMode) {
			mCreates++;
		}

		public void adPause() {
			mPauses++;
		}

		public void adResume() {
			mResumes++;
		}
	}

	/**
	 * Uses market variation 0, a null link listener, and a base address on local port 1.
	 */
	static AdManager newManager(Activity activity) {
		AdManager.DEFAULT_AD_PRIORITY = DEFAULT;
		return new AdManager(activity, null).withMarketVariation(0).withBaseServerAddress("http://127.0.0.1:1/");
	}

	/**
	 * Joins names with commas and no trailing comma; an empty list gives "".
	 */
	static String names(List<AdProvider> providers) {
		StringBuilder b = new StringBuilder();
		for (AdProvider p : providers) {
			b.append(b.length() > 0 ? "," : "").append(p.getName());
		}
		return b.toString();
	}

	@Before
	public void setUp() {
		mManager = newManager(Robolectric.buildActivity(Activity.class).setup().get());
	}

	// runs the main looper, lets the rotation thread finish and runs what it posted
	void settle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		// Waits up to 500 rounds of 10 ms, about 5 s.
		for (int i = 0; i < 500 && mManager.mWaitingThread != null; i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsFirstByPriorityThenNextWhenItFails() throws Exception {
		mManager.withAdProvider(new AdProviderMoPub("YOUR_MOPUB_ID", "YOUR_MOPUB_TABLET_ID"))
				.withAdProvider(new AdProviderAdmob(""));
		final List<String> shown = new ArrayList<String>();
		mManager.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				shown.add(child.getClass().getSimpleName());
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		mManager.manage();
		mManager.enableAds();
		// Two settle rounds are needed: the first shows the provider DEFAULT ranks first (admob),
		// and the second shows the next one (mopub) after the first fails. Only one child is
		// expected to remain, and it is visible.
		settle();
		settle();
		assertEquals(Arrays.asList("AdView", "MoPubView"), shown);
		assertEquals(1, mManager.getChildCount());
		assertEquals(View.VISIBLE, mManager.getChildAt(0).getVisibility());
	}

	@Test
	public void viewNextAdWaitsForProviderUsedWithinRefreshLimit() throws Exception {
		Fake fake = new Fake("admob");
		mManager.withAdProvider(fake).enableAds();
		settle();
		assertEquals(1, fake.mCreates);
		// Moves the clock to one second before REFRESH_LIMIT runs out. A failure then must not
		// create the fake again within 300 ms; only after settle lets the waiting thread finish is
		// a second create expected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(mManager.REFRESH_LIMIT - 1000));
		mManager.onAdViewFailed();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, fake.mCreates);
		settle();
		assertEquals(2, fake.mCreates);
	}

	@Test
	public void enableThenResumeStartsRotationOnce() throws Exception {
		Fake fake = new Fake("admob");
		mManager.withAdProvider(fake).enableAds();
		mManager.onResume();
		// runOneTask runs a single posted task on each side of the wait. If both enableAds and
		// onResume started rotation, the create count would not be 1.
		shadowOf(Looper.getMainLooper()).runOneTask();
		for (int i = 0; i < 500 && mManager.mWaitingThread != null; i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(1, fake.mCreates);
	}

	AdManager trackingManager(final List<String> views) {
		// Records page view events in the list instead of passing them on, so tests can read which
		// ads were reported received.
		return new AdManager(mManager.getActivity(), null) {
			@Override
			public void trackPageView(String event) {
				views.add(event);
			}
		};
	}

	@Test
	public void millennialResumeWhileCountdownPendingRequestsOneAd() {
		List<String> views = new ArrayList<String>();
		AdProviderMillenial millennial = new AdProviderMillenial("YOUR_MILLENNIAL_ID", true);
		trackingManager(views).withAdProvider(millennial);
		// Resumes while the first countdown is still pending. After 1 s exactly one adreceived
		// event is expected, so the resume must not add a second request.
		millennial.adProviderCreate(false);
		millennial.adResume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("adreceived/millennial"), views);
	}

	@Test
	public void closedAmazonAndMoPubBannersAnswerNoMore() {
		List<String> views = new ArrayList<String>();
		AdManager manager = trackingManager(views);
		mManager.getActivity().setContentView(manager);
		AdProviderAmazon amazon = new AdProviderAmazon("YOUR_AMAZON_APP_KEY");
		manager.withAdProvider(amazon);
		// Idling after create lets Amazon report one ad before it is closed. MoPub is closed at
		// once, and after 61 s neither closed banner is expected to report anything more.
		amazon.adProviderCreate(false);
		shadowOf(Looper.getMainLooper()).idle();
		amazon.adProviderClose();
		AdProviderMoPub mopub = new AdProviderMoPub("YOUR_MOPUB_ID", "YOUR_MOPUB_TABLET_ID");
		manager.withAdProvider(mopub);
		mopub.adProviderCreate(false);
		mopub.adProviderClose();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(Arrays.asList("adreceived/amazon"), views);
	}

	@Test
	public void disableAndEnablePauseAndResumeCurrentProvider() throws Exception {
		Fake fake = new Fake("admob");
		mManager.withAdProvider(fake).enableAds();
		settle();
		// disableAds is called twice on purpose: the view is expected to be GONE with a single
		// pause. enableAds then resumes once and does not create again.
		mManager.disableAds();
		mManager.disableAds();
		assertEquals(View.GONE, mManager.getVisibility());
		assertEquals(1, fake.mPauses);
		mManager.enableAds();
		settle();
		assertEquals(View.VISIBLE, mManager.getVisibility());
		assertEquals(1, fake.mResumes);
		assertEquals(1, fake.mCreates);
	}
}
