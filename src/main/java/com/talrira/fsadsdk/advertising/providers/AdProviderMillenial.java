/*
 * Shows a Millennial Media banner at the bottom centre of the ad manager's layout and fetches new
 * ads with a CountDownTimer. adProviderCreate sizes and adds the view while it is hidden, then
 * schedules the first getAd half a second later. Each completed request makes the view visible,
 * records a page view and schedules the next request after refreshTimeInMs. A failed request stops
 * the timer and reports to the manager. Pause cancels the timer, while resume, overlay close and a
 * single tap each schedule a request after 500 ms.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.DeviceCapabilities;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;

public class AdProviderMillenial extends AdProvider implements RequestListener{

	private boolean mAdFailCalled = false;
	private static final int BANNER_AD_HEIGHT = 50;
	private static final int BANNER_AD_WIDTH = 320;
	private static final int IAB_LEADERBOARD_HEIGHT = 90;
	private static final int IAB_LEADERBOARD_WIDTH = 728;
	private static final int MED_BANNER_HEIGHT = 60;
	private static final int MED_BANNER_WIDTH = 480;
	Handler refreshHandler;
	private MMAdView millennialAdView = null;
	private String millennialId = null;
	/**
	 * Only phones use this flag. Tablets always get the 728x90 leaderboard.
	 */
	private boolean smallBannersOnly = true;
	private CountDownTimer ctimer = null;
	/**
	 * Delay between a completed request and the next one, 60 seconds.
	 */
	private long refreshTimeInMs = 60000;
	private long timeLeft = 0;
	
	
	public AdProviderMillenial(String id, boolean smallBannersOnly){
		this.millennialId = id;
		this.smallBannersOnly = smallBannersOnly;
	}
	
	@Override
	public String getName() {
		return "millennial";
	}

	@Override
	public void adProviderCreate(boolean test) {
		try{
			// dp values: they go to setWidth and setHeight unchanged and are converted to pixels
			// only for the layout params.
			int widthDp = BANNER_AD_WIDTH;
			int heightDp = BANNER_AD_HEIGHT;
			
			if(DeviceCapabilities.getDeviceType(mAdManager.getActivity()) == "tablet") {
				widthDp = IAB_LEADERBOARD_WIDTH;
				heightDp = IAB_LEADERBOARD_HEIGHT;
			} else {
				if(!this.smallBannersOnly && AdUtils.canFit(mAdManager.getActivity(), MED_BANNER_WIDTH)) {
					widthDp = MED_BANNER_WIDTH;
					heightDp = MED_BANNER_HEIGHT;
				}
			}
			
			AdUtils.log(getName() + " - onProviderCreate");
			millennialAdView = new MMAdView(mAdManager.getContext());
			millennialAdView.setApid(millennialId);
			millennialAdView.setListener(this);
			millennialAdView.setId(MMSDK.getDefaultAdId());
			
			millennialAdView.setWidth(widthDp);
			millennialAdView.setHeight(heightDp);
			
			MMRequest request = new MMRequest();
	        millennialAdView.setMMRequest(request);

			// Stays hidden until requestCompleted makes it visible, so an empty slot is never
			// shown.
			millennialAdView.setVisibility(View.GONE);

			mAdFailCalled = false;
			
			
            // At density 1.5, the 320x50 dp default becomes a 480x75 pixel layout.
            int widthPixels  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, mAdManager.getActivity().getResources().getDisplayMetrics());
            int heightPixels  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, mAdManager.getActivity().getResources().getDisplayMetrics());
            
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(widthPixels, heightPixels);
			adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			mAdManager.addView(millennialAdView, adParams);
			
			
			// The 500 ms countdown is shorter than its 1000 ms tick interval, so the first getAd
			// comes about half a second after the view is added.
			startCountdown(500);
			
			AdUtils.log(getName() + " - After Ad Load");
		}catch(Exception ex){
			ex.printStackTrace();
			mAdManager.onAdViewFailed();
		}
	}
	
	/**
	 * Runs from the timer's onFinish. The view must already exist, so this is only reached after
	 * adProviderCreate has built it.
	 */
	void getAd(){
		millennialAdView.getAd();
	}
	
	/**
	 * Ticks each second only to record timeLeft; getAd runs in onFinish. A pending countdown is
	 * cancelled first, so only one timer runs.
	 */
	void startCountdown(long time){
		AdUtils.log("starting countdown....");
		stopTimer();
		ctimer = new CountDownTimer(time,1000) {
		     public void onTick(long millisUntilFinished) {
		    	 timeLeft = millisUntilFinished;
		     }
		     public void onFinish() {
		    	 AdUtils.log("Finished - getting new ad");
		    	 timeLeft = 0;
		    	 getAd();
		     }
		  };
		  
		  ctimer.start();
	}
	
	private void stopTimer(){
		// A failure to cancel is only logged, so callers such as requestFailed and adProviderClose
		// still go on with their own steps.
		try{
			if(ctimer != null){
				ctimer.cancel();
			}
		}catch(Exception ex){
			AdUtils.log("Error stopping timer: " + ex.getMessage());
		}
	}
	
	@Override
	public void adPause(){
		// Cancels without keeping timeLeft, so adResume starts a new 500 ms countdown instead of
		// waiting out the remaining refresh time.
		AdUtils.log(getClass().getName() +  ": Pausing ad");
		
		try{
			if(ctimer != null){
				ctimer.cancel();
			}
		}catch(Exception ex){
			
		}
	}
	
	@Override
	public void adResume(){
		AdUtils.log(getClass().getName() + ": Resuming ad");
		startCountdown(500);
	}	

	@Override
	public void MMAdOverlayLaunched(MMAd ad) {
		AdUtils.log(getName() + " - overlay launched");
	}

	@Override
	public void MMAdRequestIsCaching(MMAd ad) {
		AdUtils.log(getName() + " - is caching");
	}

	@Override
	public void requestCompleted(MMAd ad) {
		millennialAdView.setVisibility(View.VISIBLE);
		AdUtils.log(getName() + " - requestCompleted");
		mAdManager.trackPageView("adreceived/millennial");
		// Each success schedules the next request, which keeps the refresh cycle going.
		startCountdown(refreshTimeInMs);
	}

	@Override
	public void requestFailed(MMAd ad, MMException exception) {
		AdUtils.log(getName() + " - requestFailed");
		mAdFailCalled = true;
		// Failure ends the refresh cycle. No new request is scheduled until adResume, an overlay
		// close or a tap starts a new countdown.
		stopTimer();
		mAdManager.onAdViewFailed();
	}

	@Override
	public void MMAdOverlayClosed(MMAd ad) {
		stopTimer();
		// A closed overlay leads to a new ad request after half a second.
		startCountdown(500);
	}

	@Override
	public void onSingleTap(MMAd ad) {
		stopTimer();
		startCountdown(500);
		
	}
	
	@Override
	public void adProviderClose() {
	    super.adProviderClose();
		// Cancels any pending countdown so no getAd runs after the provider is closed.
		stopTimer();
	}
	
}
