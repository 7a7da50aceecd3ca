/*
 * Wraps an AdMob InterstitialAd so it can serve as an InterstitialProvider. initialise creates the
 * ad on the manager's activity and attaches an inner listener, loadInterstitial sends a request,
 * and show displays the loaded ad. Load results arrive later through AdMobInterstitialListener,
 * which tells the optional listener and reports a failed load or a closed ad to the interstitial
 * manager. initialise must run first, because load and show both use the ad object it creates.
 */
package com.talrira.fsadsdk.advertising.providers.Interstitials;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdProviderAdMobInterstitial extends InterstitialProvider {

	private String admobId = null;
	private InterstitialAd interstitial = null;
	
	public AdProviderAdMobInterstitial(String admobId){
		this.admobId = admobId;
	}
	public AdProviderAdMobInterstitial(String admobId, InterstitialListener listener){
		this.admobId = admobId;
		this.listener = listener;
	}
	
	@Override
	public void initialise() {

		AdUtils.log( getName() + " - Initialising");
		
		// mInterstitialManager is inherited and must already be set, or this line throws before
		// the ad exists.
		interstitial = new InterstitialAd(mInterstitialManager.getActivity());
		interstitial.setAdUnitId(admobId);
	
		interstitial.setAdListener(new AdMobInterstitialListener());
		
	}

	@Override
	public void loadInterstitial() {
		try{
			AdUtils.log( getName() + " - Loading interstitial");
			AdRequest realRequest = new  AdRequest.Builder().build();
			
			interstitial.loadAd(realRequest);
		}
		catch(Exception e){
			// After any failure the ad object is dropped, so later load or show calls fail into
			// these catch blocks until initialise runs again. A load failure caught here tells the
			// listener and the manager, as onAdFailedToLoad does.
			interstitial = null;
			AdUtils.log(getName() + " - " + e.getMessage());
			if(listener!=null)
				listener.onFailed();
			mInterstitialManager.onInterstitialViewFailed();
		}
		catch(OutOfMemoryError e){
			// Unlike the Exception branch, running out of memory only drops the ad and logs:
			// neither the listener nor the manager hears of it.
			interstitial = null;
			AdUtils.log(getName() + " Out of memory");
		}
	}

	@Override
	public String getName() {
		return "admob";
	}

	@Override
	public void show() {
		try{
			AdUtils.log( getName() + " - Showing interstitial");
			interstitial.show();
	   	    // onShow fires as soon as show() returns without throwing, not from an AdMob callback.
	   	    if(listener!=null)
	   		    listener.onShow();
		}
		catch(Exception e){
			interstitial = null;
			AdUtils.log(getName() + " " +e.getMessage());
		}
		catch(OutOfMemoryError e){
			interstitial = null;
			AdUtils.log(getName() + " Out of memory");
		}
	}
	
	protected class AdMobInterstitialListener extends AdListener {
		
	    @Override
	    public void onAdLoaded() {
	    	AdUtils.log("admob - Received interstitial ad");
	        if(listener!=null)
	        	listener.onLoaded();
	    }

	    @Override
	    public void onAdClosed() {
	        super.onAdClosed();
	        if(listener!=null)
	        	listener.onDismiss();
	        // The manager treats a closed ad as a successful view.
	        mInterstitialManager.onIntersitialViewSuccess();
	    }       
	    
	    @Override
	    public void onAdFailedToLoad(int errorCode) {
	    	AdUtils.log("admob Interstitial failed to load with error code: " + errorCode);
		    if(listener!=null)
			    listener.onFailed();
			mInterstitialManager.onInterstitialViewFailed();
	    }
	}
}
