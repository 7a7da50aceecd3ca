/*
 * Shows a bottom-centred AdMob banner inside the view that AdManager supplies. adProviderCreate
 * builds the AdView, attaches the inner listener, adds the view, requests an ad and hides the
 * banner. The listener shows the banner once an ad loads and reports a load failure to AdManager.
 * adProviderClose destroys the view.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.view.View;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdProviderAdmob extends AdProvider {
  private AdView mAdView = null;
  /**
   * Reset in adProviderCreate and set on the first load failure, so AdManager.onAdViewFailed is
   * called at most once per creation even if several loads fail.
   */
  private boolean mAdFailCalled = false;
  private String mAdmobPubId;
  private AdSize adSize;

  public AdProviderAdmob(String adMobID) {
    mAdmobPubId = adMobID;
    adSize = AdSize.SMART_BANNER;
  }

  public AdProviderAdmob(String adMobID, AdSize adSize) {
    mAdmobPubId = adMobID;
    this.adSize = adSize;
  }

  @Override
  public void adProviderCreate(boolean testMode) {
    try {
      // Initialize the banner
      mAdView = new AdView(this.mAdManager.getActivity());
      mAdView.setAdSize(adSize);
      mAdView.setAdUnitId(mAdmobPubId);
      mAdView.setAdListener(new AdListener(this.mAdManager));
      RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT);
      adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      this.mAdManager.addView(mAdView, adParams);
      AdRequest req = new AdRequest.Builder().build();
      this.mAdView.loadAd(req);
      mAdFailCalled = false;
      // The banner stays hidden until onAdLoaded makes it visible, so no empty slot is shown while
      // the request is pending.
      mAdView.setVisibility(View.GONE);
      AdUtils.log(getName() + " - onProviderCreate");
    } catch (Exception e) {
      AdUtils.log("Error initialising AdMob provider: " + e.getMessage());
      // Any setup exception is reported the same way as a failed load.
      mAdManager.onAdViewFailed();
    }
  }

  public void pause() {
  }

  public void resume() {
  }

  @Override
  public void adProviderClose() {
    if (mAdView != null) {
      mAdView.destroy();
      mAdView = null;
    }
  }

  @Override
  public String getName() {
    return "admob";
  }

  protected class AdListener extends com.google.android.gms.ads.AdListener {
    private AdManager adManager = null;

    public AdListener(AdManager adManager) {
      this.adManager = adManager;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
      AdUtils.log(getName() + " Ad failed to load with error code: "
          + errorCode);
      if (!mAdFailCalled) {
        mAdManager.onAdViewFailed();
        mAdFailCalled = true;
      }
    }

    @Override
    public void onAdLoaded() {
      // Every load also tracks an adreceived/admob page view through the manager held by this
      // listener.
      mAdView.setVisibility(View.VISIBLE);
      AdUtils.log(getName() + " - Received ad");
      adManager.trackPageView("adreceived/" + getName());
    }
  }
}
