/*
 * Creates one InMobi banner whose size is chosen from the device type and screen width, and places
 * it bottom-centred in the ad manager's layout. adProviderCreate initialises the SDK, picks a size
 * id and its matching dp dimensions, starts the banner load and registers this object as the
 * listener. The InMobi callbacks then report to mAdManager: a failed request calls onAdViewFailed,
 * and a loaded banner or an interaction records the page view "adreceived/inmobi". Any exception
 * or OutOfMemoryError during creation clears the banner and is reported as a failure.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.DeviceCapabilities;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;

import java.util.Map;

public class AdProviderInMobi extends AdProvider implements IMBannerListener {
	private boolean mAdFailCalled = false;


	private static final int IAB_LEADERBOARD_HEIGHT = 90;
	private static final int IAB_LEADERBOARD_WIDTH = 728;
	private static final int MED_BANNER_HEIGHT = 60;
	private static final int MED_BANNER_WIDTH = 480;
	private static final int BANNER_AD_WIDTH = 320;
	private static final int BANNER_AD_HEIGHT = 50;

	/**
	 * Set in adProviderCreate and reset to null if creation throws; the success and show-screen
	 * callbacks make it visible.
	 */
	private IMBanner banner = null;
	private String inMobiId;
	private boolean portraitOnly = false;

	public AdProviderInMobi(String id){
		this.inMobiId = id;
	}
	
	public AdProviderInMobi(String id, boolean portraitOnly){
		this.inMobiId = id;
		this.portraitOnly = portraitOnly;
	}
	
	@Override
	public String getName() {
		return "in_mobi";
	}

	@Override
	public void adProviderCreate(boolean test) {
		try {
			InMobi.initialize(mAdManager.getActivity(), inMobiId);
			if(AdUtils.logEnabled){
				InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
			}

			AdUtils.log(getName() + " - onProviderCreate");
			// Defaults are the 320x50 dp banner with size id 15. When portraitOnly is true, every
			// device keeps these defaults.
			int size = BANNER_AD_WIDTH;
			int sizeHeight = BANNER_AD_HEIGHT;
			int defaultSize = 15;
			if(!portraitOnly) {
				if(DeviceCapabilities.getDeviceType(mAdManager.getActivity()) == "tablet") {
					AdUtils.log("InMobi: 728x90");
					size = IAB_LEADERBOARD_WIDTH;
					sizeHeight = IAB_LEADERBOARD_HEIGHT;
					defaultSize = 11;
				} else {
					// Phones get the wider banner only when AdUtils.canFit accepts a width of MED_BANNER_WIDTH.
					if(AdUtils.canFit(mAdManager.getActivity(), MED_BANNER_WIDTH)) {
						AdUtils.log("InMobi: 468x60");
						size = MED_BANNER_WIDTH;
						sizeHeight = MED_BANNER_HEIGHT;
						defaultSize = 12;
					}
				}
			}

			// The defaultSize ids pair with widths exactly as in getOptimalSlotSize's table: 11
			// for 728x90, 12 for 468x60 and 15 for 320x50.
			banner = new IMBanner(mAdManager.getActivity(), inMobiId, defaultSize);
			banner.setIMBannerListener(this);
			banner.loadBanner();
			mAdFailCalled = false;



			AdUtils.log(getName() + " - Called load ad");
			// The view's layout size is the chosen dp size in pixels. At density 2.0, the 320x50
			// banner becomes 640x100 pixels.
			int widthPixels  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, mAdManager.getActivity().getResources().getDisplayMetrics());
			int heightPixels  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeHeight, mAdManager.getActivity().getResources().getDisplayMetrics());
            AdUtils.log("Width: " + widthPixels);
            AdUtils.log("Height: " + heightPixels);
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(widthPixels, heightPixels);
			// Anchors the banner to the bottom edge of the parent RelativeLayout, centred
			// horizontally.
			adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	 		mAdManager.addView(banner, adParams);
			
		}catch(Exception ex){
			banner = null;
			AdUtils.log(getName() + " " + ex.getMessage());
			mAdManager.onAdViewFailed();	
		}catch(OutOfMemoryError er){
			banner = null;
			AdUtils.log(getName() + " Out of memory");
			mAdManager.onAdViewFailed();
		}
	}

	/**
	 * Returns the id of the largest size in the table whose width and height, scaled by screen
	 * density, fit inside the display in pixels. If none fits, or anything throws, it returns 15.
	 */
	public Integer getOptimalSlotSize() throws Exception {
		try {
			// Read screen metrics
			DisplayMetrics metrics = new DisplayMetrics();
			mAdManager.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			double density = metrics.density;
			double screenWidth = metrics.widthPixels;
			double screenHeight = metrics.heightPixels;
			AdUtils.log("density " + density + ", width " + screenWidth + ", height " + screenHeight);

			// Array is sorted by size in descending order: {InMobi size id, width, height}
			final int adSizes[][] = {
					{11, 728, 90},
					{12, 468, 60},
					{15, 320, 50},
			};		

			// Because the table runs from largest to smallest, the first fit wins. At density 2.0
			// on a 1080x1920 screen, 728 scales to 1456 and is too wide, while 468x60 scales to
			// 936x120 and fits, so 12 is returned.
			for(int i = 0; i < adSizes.length; i++) {
				if(adSizes[i][1]*density <= screenWidth && adSizes[i][2]*density <= screenHeight) {
					AdUtils.log(getName() + " - Banner size: " + adSizes[i][0]);
					return adSizes[i][0];
				}
			}

			// Default return value, banner ad size
			AdUtils.log(getName() + " - Banner size: " + 15);
			return 15;
		} catch (Exception ex) {
			return 15;
		}
	}

	@Override
	public void onBannerInteraction(IMBanner imBanner,
			Map<String, String> params) {
		// An interaction records the same page-view path that a successful load records.
		mAdManager.trackPageView("adreceived/inmobi");
	}

	@Override
	public void onBannerRequestFailed(IMBanner imBanner,
			IMErrorCode e) {
		AdUtils.log(getName() + " - Banner failed with error " + e.name());
		// Records that the request failed, then passes the failure on to the manager.
		mAdFailCalled = true;
		mAdManager.onAdViewFailed();
	}

	@Override
	public void onBannerRequestSucceeded(IMBanner imBanner) {
		AdUtils.log(getName() + " - Banner loaded");
		// Shows the banner once InMobi reports a successful load.
		banner.setVisibility(View.VISIBLE);
		mAdManager.trackPageView("adreceived/inmobi");
	}

	@Override
	public void onDismissBannerScreen(IMBanner imBanner) {
		
	}

	@Override
	public void onLeaveApplication(IMBanner imBanner) {
		
		
	}

	@Override
	public void onShowBannerScreen(IMBanner imBanner) {
		banner.setVisibility(View.VISIBLE);
	}

}
