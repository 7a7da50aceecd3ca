/*
 * doInBackground builds the campaign URL from the first AdManager given to execute, then reads the
 * answer and parses its JSON array into Campaigns. onPostExecute gives the list to the provider
 * set at construction.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.os.AsyncTask;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.providers.Talrira.Campaign;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fsadsdk.advertising.utils.ApiHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Loads the house-ad campaigns from the ad server and hands them to the provider on the UI
 * thread; on any failure the list is empty, so the provider reports the failure.
 */
public class TalriraAdLoader extends AsyncTask<AdManager, Void, List<Campaign>> {
  // counts the campaign requests of this run
  private static int sRequestCounter = 0;

  private AdProviderFs mProvider;

  public TalriraAdLoader(AdProviderFs provider) {
    mProvider = provider;
  }

  @Override
  protected List<Campaign> doInBackground(AdManager... adManagers) {
    List<Campaign> campaigns = new ArrayList<Campaign>();
    try {
      AdManager adManager = adManagers[0];
      String locale = adManager.getActivity().getResources().getConfiguration().locale.getCountry();
      // The counter is raised before use, so the first request of a run sends 1, the second 2.
      String url = ApiHelper.getCampaignUrl(adManager.getBaseAddress(), adManager.getActivity().getPackageName(),
          locale, adManager.getPlatformName(), ++sRequestCounter, String.valueOf(adManager.getCurrentVersionCode()),
          adManager.getStartUpCount(), adManager.getStartCountWithVersion(), adManager.getAdditionalParameters());
      AdUtils.log("Calling campaigns: " + url);

      BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openConnection().getInputStream(), "UTF-8"));
      StringBuilder body = new StringBuilder();
      String line;
      while ((line = reader.readLine()) != null) {
        body.append(line);
      }
      reader.close();

      // The answer must be a top-level JSON array; an object throws and ends up in the catch.
      JSONArray json = new JSONArray(body.toString());
      for (int i = 0; i < json.length(); i++) {
        campaigns.add(new Campaign(json.getJSONObject(i)));
      }
    } catch (Exception e) {
      AdUtils.log("Error loading campaigns: " + e.getMessage());
      // A malformed campaign partway through would leave earlier ones in the list; clearing it
      // hands the provider all or nothing.
      campaigns.clear();
    }
    return campaigns;
  }

  @Override
  protected void onPostExecute(List<Campaign> campaigns) {
    // Runs on the UI thread, so the provider starts with the list there.
    mProvider.start(campaigns);
  }
}
