package com.talrira.fsadsdk.advertising.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the startup answer, one JSON object of the form
 * {"application": {"priority_list": "..."}, "settings": [...], "promotions": [...]}.
 * A missing or mistyped part throws, and the caller keeps no container.
 */
public class JsonResponseHandler {
  private IResultContainer container;

  public JsonResponseHandler(String response) throws JSONException {
    JSONObject json = new JSONObject(response);
    final ApplicationInfo info = new ApplicationInfo(json.getJSONObject("application").getString("priority_list"));
    final SettingCollection settings = new SettingCollection(json.getJSONArray("settings"));
    final CrossPromotionCollection promotions = new CrossPromotionCollection(json.getJSONArray("promotions"));

    container = new IResultContainer() {
      @Override
      public ApplicationInfo getApplicationInfo() {
        return info;
      }

      @Override
      public SettingCollection getSettings() {
        return settings;
      }

      @Override
      public CrossPromotionCollection getPromotions() {
        return promotions;
      }
    };
  }

  public IResultContainer getResultContainer() {
    return container;
  }
}
