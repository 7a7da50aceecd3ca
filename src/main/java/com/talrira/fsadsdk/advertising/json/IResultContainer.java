package com.talrira.fsadsdk.advertising.json;

/**
 * What the ad server answered to the startup request.
 */
public interface IResultContainer {
  ApplicationInfo getApplicationInfo();

  SettingCollection getSettings();

  CrossPromotionCollection getPromotions();
}
