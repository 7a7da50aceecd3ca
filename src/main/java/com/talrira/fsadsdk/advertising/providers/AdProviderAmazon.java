/*
 * Shows an Amazon banner at the bottom of the AdManager view and refreshes it on a timer.
 * adProviderCreate registers the app key, adds the AdLayout with this object as its listener and
 * loads the first ad. Each successful load posts reloadTask 60 seconds later on the handler. The
 * task reloads while the view is shown, waits another interval while it is hidden, and stops after
 * a failed load. adProviderClose removes the pending task and destroys the view.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

public class AdProviderAmazon extends AdProvider implements AdListener {
  private static final int REFRESH_TIME_SECONDS = 60;

  private AdLayout adView = null;

  /**
   * Created on the first adProviderCreate and bound to that thread's Looper; reloadTask runs on
   * that thread.
   */
  private Handler handler = null;
  /**
   * Set by onAdFailedToLoad and cleared on create or on a successful load. reloadTask reads it to
   * decide whether to keep waiting while the view is hidden.
   */
  private boolean adViewFailed = false;
  private String appKey;

  public AdProviderAmazon(String appKey) {
    this.appKey = appKey;
  }

  @Override
  public String getName() {
    return "amazon";
  }

  @Override
  public void adProviderCreate(boolean testMode) {
    try {
      if (handler == null) {
        handler = new Handler();
      }

      AdUtils.log(getName() + " - onProviderCreate");

      AdRegistration.setAppKey(appKey);
      this.adView = new AdLayout(mAdManager.getActivity());
      ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.FILL_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
              | Gravity.CENTER_HORIZONTAL);
      adView.setLayoutParams(layoutParams);
      adView.setListener(this);
      mAdManager.addView(adView, layoutParams);
      adViewFailed = false;
      adView.setTimeout(30 * 1000);
      AdUtils.log(getName() + " - loading ad");
      adView.loadAd(new AdTargetingOptions());
      AdUtils.log(getName() + " - loaded ad");
    } catch (Exception e) {
      e.printStackTrace();
      mAdManager.onAdViewFailed();
    }
  }

  @Override
  public void onAdCollapsed(Ad ad) {
  }

  @Override
  public void onAdDismissed(Ad ad) {
  }

  @Override
  public void onAdExpanded(Ad ad) {
  }

  @Override
  public void onAdFailedToLoad(Ad ad, AdError error) {
    AdUtils.log(getName() + " - Ad loading failed - " + error.getMessage());
    // No reloadTask is posted on failure. A task that is already queued stops if it finds the view
    // hidden.
    mAdManager.onAdViewFailed();
    adViewFailed = true;
  }

  @Override
  public void onAdLoaded(Ad ad, AdProperties adProperties) {
    AdUtils.log(getName() + " - Ad loaded");
    this.mAdManager.trackPageView("adreceived/" + getName());
    adViewFailed = false;
    // Each load schedules exactly one reload 60 seconds later. A reload that succeeds lands here
    // again, which keeps the chain going.
    handler.postDelayed(reloadTask, REFRESH_TIME_SECONDS * 1000);
  }

  private Runnable reloadTask = new Runnable() {

    @Override
    public void run() {
      try {
        // A reload happens only while the view is on screen. The next reload is then scheduled by
        // onAdLoaded, not here.
        if (adView.isShown()) {
          AdUtils.log(getName() + " - Reloading ad");
          adView.loadAd(new AdTargetingOptions());
        } else {
          if (adViewFailed) {
            AdUtils.log(getName()
                + " - Ad loading failed, aborting reload task");
          } else {
            AdUtils.log(getName() + " - Ad not shown, postponing reload");
            handler.postDelayed(reloadTask, REFRESH_TIME_SECONDS * 1000);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        mAdManager.onAdViewFailed();
      }
    }
  };

  @Override
  public void adProviderClose() {
    // Ends the reload chain and releases the view.
    super.adProviderClose();
    if (handler != null) {
      handler.removeCallbacks(reloadTask);
    }
    if (adView != null) {
      adView.destroy();
    }
  }
}
