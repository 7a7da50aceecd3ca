/*
 * Drives a Millennial Media MMInterstitial as an InterstitialProvider, with the class itself
 * acting as the SDK's RequestListener. initialise builds the interstitial on the manager's
 * activity, sets its id and attaches one MMRequest. fetch and display are then sent by
 * loadInterstitial and show. The SDK callbacks turn load results, overlay open and close, and taps
 * into listener and manager calls.
 */
package com.talrira.fsadsdk.advertising.providers.Interstitials;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;

public class AdProviderMillennialInterstitial extends InterstitialProvider implements RequestListener{
	private String millennialId = null;
	private MMInterstitial interstitial = null;
	
	public AdProviderMillennialInterstitial(String millennialId){
		this.millennialId = millennialId;
	}
	public AdProviderMillennialInterstitial(String millennialId, InterstitialListener listener){
		this.millennialId = millennialId;
		this.listener = listener;
	}
	
	@Override
	public void initialise() {
		AdUtils.log( getName() + " - Initialising");

		interstitial = new MMInterstitial(mInterstitialManager.getActivity());
		interstitial.setApid(millennialId);
	
		interstitial.setListener(this);

		MMRequest request = new MMRequest();
		interstitial.setMMRequest(request);
	}

	@Override
	public void loadInterstitial() {
		try{
			AdUtils.log( getName() + " - Loading interstitial");
			interstitial.fetch();
		}
		catch(Exception e){
			AdUtils.log(getName() + " - " + e.getMessage());
			mInterstitialManager.onInterstitialViewFailed();
		}
	}

	@Override
	public String getName() {
		return "millennial";
	}

	@Override
	public void show() {
		try{
			AdUtils.log( getName() + " - Showing interstitial");
			interstitial.display();
	   	    // onShow is sent from MMAdOverlayLaunched, once for each display that opens the overlay.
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
	@Override
	public void MMAdOverlayClosed(MMAd ad) {
		if(listener!=null)
	    	listener.onDismiss();
        // Closing the overlay is what the manager counts as a successful view.
        mInterstitialManager.onIntersitialViewSuccess();
		
	}
	@Override
	public void MMAdOverlayLaunched(MMAd ad) {
		if(listener!=null)
	    	listener.onShow();		
	}
	/**
	 * Caching progress is not forwarded anywhere.
	 */
	@Override
	public void MMAdRequestIsCaching(MMAd ad) {
	}
	@Override
	public void onSingleTap(MMAd ad) {
		// Taps are passed on only to the listener; the manager is not told.
		if(listener!=null)
	    	listener.onInteract();		
	}
	@Override
	public void requestCompleted(MMAd ad) {
		AdUtils.log(getName() + " - Received interstitial ad");
		if(listener!=null)
	    	listener.onLoaded();		
	}
	@Override
	public void requestFailed(MMAd ad, MMException exception) {
		if(17 == exception.getCode()){ //error code 17 is handled as a completed request
			requestCompleted(ad);
			return;
		}

	    	AdUtils.log("millennial Interstitial failed to load with error code: " + exception.getMessage());
		    if(listener!=null)
			    listener.onFailed();
			mInterstitialManager.onInterstitialViewFailed();

		
	}

}
