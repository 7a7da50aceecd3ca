/*
 * Shows a MoPub banner at the bottom of the ad manager's layout and leaves refreshing to the MoPub
 * view's autorefresh. adProviderCreate picks the tablet ad unit on tablets, starts the load while
 * the view is hidden and registers this object as the banner listener. onBannerLoaded makes the
 * view visible and records a page view. onBannerFailed destroys the view and reports the failure
 * to the manager.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.view.View;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.DeviceCapabilities;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class AdProviderMoPub extends AdProvider implements MoPubView.BannerAdListener{

	private boolean mAdFailCalled = false;

	private MoPubView mMoPubView = null;
    private String moPubPublisherId;
    /**
     * On tablets this value overwrites moPubPublisherId, so the phone id is not kept after
     * creation.
     */
    private String tabletId;

    public AdProviderMoPub(String bannerId, String tabletId){
		moPubPublisherId = bannerId;
        this.tabletId = tabletId;
	}
	
	@Override
	public String getName() {
		return "mopub";
	}
	
	@Override
	public void adProviderCreate(boolean test){
		try{
			AdUtils.log(getName() + " - onProviderCreate");
            // WRAP_CONTENT lets the MoPub view take the size of the ad it receives, rather than a
            // size set in dp here.
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            mMoPubView = new MoPubView(mAdManager.getActivity());
            if(DeviceCapabilities.getDeviceType(mAdManager.getActivity()) == "tablet") {
                moPubPublisherId = tabletId;
            }
            mMoPubView.setAdUnitId(moPubPublisherId);
            mMoPubView.loadAd();
            // Hidden until onBannerLoaded, so nothing shows before an ad arrives.
            mMoPubView.setVisibility(View.GONE);
			mMoPubView.setBannerAdListener(this);
			mMoPubView.setAutorefreshEnabled(true);
			mAdFailCalled = false;
			
			mAdManager.addView(mMoPubView, params);
			
			
			AdUtils.log(getName() + " - Called load ad");
			
		}catch(Exception ex){
			AdUtils.log(getClass() +  " - Error creating object.");
			mAdManager.onAdViewFailed();
              	
		}	
	}


	@Override
	public void onBannerExpanded(MoPubView moPubView) {

	}

	@Override
	public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
		AdUtils.log(getName() + " - Banner failed with error: " + moPubErrorCode.name());
        // The view is destroyed before the failure is reported to the manager.
        mMoPubView.destroy();
		mAdManager.onAdViewFailed();
	}

	@Override
	public void onBannerLoaded(MoPubView moPubView) {
		AdUtils.log(getName() + " - Banner loaded");
		mMoPubView.setVisibility(View.VISIBLE);
		mAdManager.trackPageView("adreceived/mopub");
	}

	@Override
	public void onBannerClicked(MoPubView moPubView) {

	}

	@Override
	public void onBannerCollapsed(MoPubView moPubView) {

	}

	@Override
	public void adProviderClose() {
		// Destroying the view stops its autorefresh and its calls to this listener.
		super.adProviderClose();
		if(mMoPubView != null){
			mMoPubView.destroy();
		}
	}
}
