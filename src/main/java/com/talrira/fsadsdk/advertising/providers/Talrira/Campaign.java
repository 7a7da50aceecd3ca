package com.talrira.fsadsdk.advertising.providers.Talrira;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One house-ad campaign from the ad server. Every key but "display_time" is required.
 */
public class Campaign {
  private String guid;
  private String identifier;
  private String adImage;
  private String clickLink;
  private int maxShowTimes;
  private int startCount;
  private int displayTime = Integer.MIN_VALUE;

  public Campaign(JSONObject json) throws JSONException {
    guid = json.getString("guid");
    identifier = json.getString("identifier");
    adImage = json.getString("advert_image");
    clickLink = json.getString("click_link");
    maxShowTimes = json.getInt("max_show_times");
    startCount = json.getInt("start_count");
    if (json.has("display_time"))
      displayTime = json.getInt("display_time");
  }

  public String getGuid() {
    return guid;
  }

  public String getIdentifier() {
    return identifier;
  }

  /**
   * The URL of the ad image.
   */
  public String getAdImage() {
    return adImage;
  }

  public String getClickLink() {
    return clickLink;
  }

  public int getMaxShowTimes() {
    return maxShowTimes;
  }

  public int getStartCount() {
    return startCount;
  }

  /**
   * Seconds to show the campaign, or Integer.MIN_VALUE when the campaign gives none.
   */
  public int getDislayTime() {
    return displayTime;
  }
}
