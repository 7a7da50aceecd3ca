/*
 * Shows the SDK's own image campaigns one after another in a bottom-aligned ImageView and limits
 * how often each campaign appears. adProviderCreate builds the view, starts a TalriraAdLoader with
 * this provider and loads the stored show counts. start receives the campaign list and calls
 * showAd. showAd picks the next allowed campaign from campaignIndex, downloads its image in the
 * background, records one more show and starts a countdown whose end advances the index and calls
 * showAd again. Running past the last campaign, a failed image download or any error stops the
 * timer and reports failure to AdManager.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.LinkListener;
import com.talrira.fsadsdk.advertising.providers.Talrira.Campaign;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fsadsdk.advertising.utils.ApiHelper;
import com.talrira.fsadsdk.advertising.utils.HttpUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AdProviderFs extends AdProvider {

  static final String IGNORED_ADS_DATAFILE = "ignored_ads";

  String mIgnoreList = "";
  ImageView mImageView = null;
  String clickLink = "";
  Drawable mRetrievedImage = null;
  /**
   * Show counts keyed by campaign identifier. They are loaded from the ignored_ads preferences and
   * written back after each show.
   */
  HashMap<String, Integer> shownCampaigns = new HashMap<String, Integer>();
  List<Campaign> campaigns = new ArrayList<Campaign>();
  /**
   * Index of the current campaign. It only ever increases: through skipping in showAd, at the end
   * of a countdown, and in adProviderClose.
   */
  int campaignIndex = 0;
  int showCount = 0;
  /**
   * Countdown length in ms. It is replaced by a campaign's display time when the campaign has one,
   * and otherwise keeps the last value set.
   */
  long refreshTimeInMs = 60000;
  /**
   * Milliseconds left on the running countdown, updated on each tick, so adResume can continue
   * where adPause stopped.
   */
  long timeLeft = 0;
  TalriraAdLoader mLoader = null;
  CountDownTimer ctimer = null;
  LinkListener mLinkListener = null;

  public AdProviderFs(LinkListener linkListener) {
    this.mLinkListener = linkListener;
  }

  private class DownloadImageTask extends AsyncTask<Campaign, Void, Bitmap> {
    ImageView bmImage;
    Campaign campaign = null;

    public DownloadImageTask(ImageView bmImage) {
      this.bmImage = bmImage;
    }

    @Override
    protected Bitmap doInBackground(Campaign... campaigns) {
      Bitmap bmp = null;
      try {
        campaign = campaigns[0];
        String url = campaigns[0].getAdImage();
        AdUtils.log("Calling ad image: " + url);
        InputStream in = new URL(url).openConnection().getInputStream();
        bmp = BitmapFactory.decodeStream(in);
        in.close();
      } catch (Exception e) {
        AdUtils.log("Error getting ad image: " + e.getMessage());
      }
      return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
      // Runs on the UI thread. A null bitmap means the download failed, and that ends the rotation
      // rather than trying the next campaign.
      if (result != null) {
        bmImage.setImageBitmap(result);
        String locale = mAdManager.getActivity().getResources()
            .getConfiguration().locale.getCountry();
        String platform = mAdManager.getPlatformName();
        try {
          // The serve count is reported only after the image is set. A failed report is only
          // logged and does not affect what is displayed.
          HttpUtils.callUrl(ApiHelper.getAdvertImageUrl(mAdManager.getBaseAddress(),
              campaign.getGuid(), campaign.getAdImage(), locale, platform, mAdManager.getAdditionalParameters()));
        } catch (Exception e) {
          AdUtils.log("Could not increment advert serve count");
        }
      } else {
        stopTimer();
        mAdManager.onAdViewFailed();
      }
    }
  }

  @Override
  public String getName() {
    return "talrira";
  }

  @Override
  public void adProviderCreate(boolean testMode) {
    try {
      constructView();
      mLoader = new TalriraAdLoader(this);
      mLoader.execute(mAdManager);
      buildIgnoreList();
    } catch (Exception e) {
      AdUtils.log(getName() + " - failed onProviderCreate");
      stopTimer();
      mAdManager.onAdViewFailed();
    }
  }

  void buildIgnoreList() {
    try {
      // Stored as "identifier:count" entries separated by commas
      mIgnoreList = mAdManager
          .getActivity()
          .getSharedPreferences(IGNORED_ADS_DATAFILE, android.content.Context.MODE_PRIVATE)
          .getString("ignore_ads", "");
      // Any malformed entry, such as one without a colon, throws and resets the whole map to
      // empty, dropping all stored counts. writeIgnoredAds ends the string with a comma, which
      // split discards, so "a:2,b:1," reads back as a=2 and b=1.
      for (String ad : mIgnoreList.split(",")) {
        String[] adParts = ad.split(":");
        shownCampaigns.put(adParts[0], Integer.parseInt(adParts[1]));
      }
    } catch (Exception e) {
      shownCampaigns = new HashMap<String, Integer>();
    }
  }

  void constructView() {
    mImageView = new ImageView(mAdManager.getActivity());
    final float scale = mAdManager.getActivity().getResources()
        .getDisplayMetrics().density;
    float[] optimalSize = getOptimalSlotSize();
    // Converts dp to pixels with rounding: at density 2.0, a 468 dp slot gives 468*2+0.5 = 936.5,
    // which is truncated to 936 px.
    int width = (int) (optimalSize[0] * scale + 0.5f);
    int height = (int) (optimalSize[1] * scale + 0.5f);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        width, height);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    mAdManager.addView(mImageView, layoutParams);
    AdUtils.log(getClass().getName() + " - onProviderCreate");
  }

  private boolean canShowCampaign(Campaign campaign) {
    boolean canShowCampaign = true;

    try {
      if (shownCampaigns.size() > 0) {
        // A campaign is blocked only once its stored count exceeds getMaxShowTimes; an equal count
        // is still allowed, and a campaign with no stored count counts as 0.
        int shownTimes = shownCampaigns.containsKey(campaign.getIdentifier()) ? shownCampaigns.get(campaign.getIdentifier()) : 0;
        // With getMaxShowTimes at 3, counts 0 through 3 pass, so a campaign is shown four times
        // before its count of 4 blocks it.
        if (shownTimes > campaign.getMaxShowTimes()) {
          canShowCampaign = false;
        }
      }

      // A campaign that passes the count check must also wait until the app's startup count
      // reaches the campaign's start count.
      if(canShowCampaign)
        canShowCampaign =  mAdManager.getStartUpCount() >= campaign.getStartCount();
      
    } catch (Exception e) {
      // If anything throws, the value reached so far is returned, which is true unless the count
      // check had already failed.
      AdUtils.log("Exception in canShowCampaign: " + e.getClass() + " " + e.getMessage() + " " + e.getCause());
    }

    return canShowCampaign;
  }

  public void showAd() {
    if (campaigns != null && campaigns.size() > 0
        && campaignIndex < campaigns.size()) {
      try {
        // Created once per call. The loop executes it at most once, because starting a campaign
        // ends the loop, and an AsyncTask may run only once.
        DownloadImageTask task = new DownloadImageTask(mImageView);
        boolean campaignStarted = false;
        while (!campaignStarted && campaignIndex < campaigns.size()) {
          final String clickLink = campaigns.get(campaignIndex).getClickLink();
          // Campaigns rejected by the count or start gates, and those whose link the LinkListener
          // refuses, are skipped by moving the index forward.
          if (!canShowCampaign(campaigns.get(campaignIndex))) {
            campaignIndex++;
          } else if (mLinkListener == null
              || mLinkListener.canShowAdWithLink(clickLink)) {
            task.execute(campaigns.get(campaignIndex));
            mAdManager.trackPageView("adreceived/" + getName());
            mImageView.setOnClickListener(new TalriraAdClickListener(mAdManager, campaigns.get(campaignIndex)));
            campaignStarted = true;
            // Integer.MIN_VALUE marks a campaign that has no display time of its own.
            if (campaigns.get(campaignIndex).getDislayTime() != Integer.MIN_VALUE) {
              refreshTimeInMs = campaigns.get(campaignIndex).getDislayTime() * 1000;
            }
            startCountdown(refreshTimeInMs);
            String shownId = campaigns.get(campaignIndex).getIdentifier();
            // The count is raised and saved as soon as the campaign starts, before its image has
            // finished downloading.
            shownCampaigns.put(shownId, shownCampaigns.containsKey(shownId) ? shownCampaigns.get(shownId) + 1 : 1);
            writeIgnoredAds();
          } else {
            campaignIndex++;
          }
        }
        // Reached when every remaining campaign was skipped.
        if (!campaignStarted) {
          AdUtils.log(getClass().getName()
              + " - no more valid campaigns available");
          stopTimer();
          mAdManager.onAdViewFailed();
        }
      } catch (Exception e) {
        AdUtils.log(getClass().getName() + " - " + e.getMessage());
        stopTimer();
        mAdManager.onAdViewFailed();
      }
    } else {
      AdUtils.log(getClass().getName() + " - Calling ad failed");
      stopTimer();
      mAdManager.onAdViewFailed();
    }
  }

  /**
   * Bound to one campaign, so a click opens the campaign that was current when showAd attached
   * this listener.
   */
  private class TalriraAdClickListener implements View.OnClickListener {

    private AdManager adManager = null;
    private Campaign campaign = null;

    public TalriraAdClickListener(AdManager adManager, Campaign campaign) {
      this.adManager = adManager;
      this.campaign = campaign;
    }

    @Override
    public void onClick(View v) {
      try {
        adManager.trackPageView("adclicked/" + getName());
        // A LinkListener that returns true handles the click itself, and no browser intent is
        // sent. The click is still tracked and counted.
        boolean linkIntercepted = mLinkListener != null ? mLinkListener.clickAdWithLink(campaign.getClickLink()) : false;
        if(!linkIntercepted) {
          Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(campaign.getClickLink()));
          mAdManager.getActivity().startActivity(myIntent);
        }
        final String locale = mAdManager.getActivity().getResources()
            .getConfiguration().locale.getCountry();
        final String platform = mAdManager.getPlatformName();
        HttpUtils.callUrl(ApiHelper.getAdIncrementUrl(adManager.getBaseAddress(), campaign.getGuid(), locale,
            platform, adManager.getAdditionalParameters()));
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Whether or not the click steps succeeded, a 500 ms countdown then moves on to the next
      // campaign.
      stopTimer();
      startCountdown(500);
    }
  };

  /**
   * Writes each entry as identifier:count followed by a comma; commit stores the string
   * synchronously.
   */
  private void writeIgnoredAds() {
    String ignoreList = "";
    Iterator<String> iter = shownCampaigns.keySet().iterator();
    while (iter.hasNext()) {
      String key = iter.next();
      ignoreList += key + ":" + shownCampaigns.get(key) + ",";
    }
    SharedPreferences.Editor editor = mAdManager.getActivity()
                              .getSharedPreferences(IGNORED_ADS_DATAFILE, android.content.Context.MODE_PRIVATE)
                              .edit();
    editor.putString("ignore_ads", ignoreList);
    editor.commit();
  }

  /**
   * Returns a slot size in dp: the first, largest, table row whose width and height, times
   * density, fit the screen in pixels. The result is 320x50 when nothing matches or on any error.
   */
  private float[] getOptimalSlotSize() {
    float[] retArray = new float[] { 320, 50 };
    try {
      DisplayMetrics metrics = new DisplayMetrics();
      mAdManager.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

      double density = metrics.density;
      double width = metrics.widthPixels;
      double height = metrics.heightPixels;

      float[][] maparray = { { 11, 728, 90 }, { 12, 468, 60 }, { 15, 320, 50 } };

      // Rows are tried from largest to smallest. At density 2.0 on a 1080x1920 screen, 728*2 =
      // 1456 exceeds 1080, while 468*2 = 936 and 60*2 = 120 fit, so 468x60 is chosen.
      for (int i = 0; i < maparray.length; ++i) {
        if (maparray[i][1] * density <= width
            && maparray[i][2] * density <= height) {

          AdUtils.log("Size = " + maparray[i][1]);
          retArray[0] = maparray[i][1];
          retArray[1] = maparray[i][2];
          break;
        }
      }

      return retArray;
    } catch (Exception e) {
    }
    return retArray;
  }

  private void stopTimer() {
    try {
      if (ctimer != null) {
        ctimer.cancel();
      }
    } catch (Exception e) {
      AdUtils.log("Error stopping timer: " + e.getMessage());
    }
  }

  @Override
  public void adPause() {
    AdUtils.log(getClass().getName() + ": Pausing ad");
    try {
      if (ctimer != null) {
        ctimer.cancel();
      }
    } catch (Exception e) {
    }
  }

  @Override
  public void adResume() {
    AdUtils.log(getClass().getName() + ": Resuming ad");
    // Continues with the ms left at the last tick. A value of 0 makes the countdown finish at once
    // and advance to the next campaign.
    startCountdown(timeLeft);
  }

  @Override
  public void adProviderClose() {
    try {
      // Moving the index past the current campaign makes a later showAd start at the next one.
      campaignIndex++;
      if (ctimer != null) {
        ctimer.cancel();
      }
    } catch (Exception e) {
    }
  }

  void startCountdown(long duration) {
    // Ticks every 1000 ms. When it finishes, the next campaign is shown; once the index passes the
    // end, showAd reports failure. A pending countdown is cancelled first.
    stopTimer();
    ctimer = new CountDownTimer(duration, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        timeLeft = millisUntilFinished;
      }

      @Override
      public void onFinish() {
        timeLeft = 0;
        campaignIndex++;
        showAd();
      }
    }.start();
  }

  public void start(List<Campaign> campaigns) {
    AdUtils.log("Campaigns retrieved; Showing Ads");
    this.campaigns = campaigns;
    showAd();
  }

}
