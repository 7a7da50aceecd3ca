package com.talrira.fsadsdk.advertising.json;

import org.json.JSONArray;

/**
 * The container for a startup request that the server did not answer with 200: no priority list,
 * settings or promotions, but never null.
 */
public class EmptyJsonResultContainer implements IResultContainer {
  private ApplicationInfo info = new ApplicationInfo("");
  private SettingCollection settings = new SettingCollection(new JSONArray());
  private CrossPromotionCollection promotions = new CrossPromotionCollection(new JSONArray());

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
}
