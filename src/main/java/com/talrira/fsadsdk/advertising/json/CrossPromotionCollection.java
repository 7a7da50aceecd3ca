/*
 * Builds a list of cross promotions from a JSON array, with one entry for each array object. Each
 * inner CrossPromotion reads its fields from one JSON object in its constructor and keeps the
 * defaults for whatever it could not read. Promotions order themselves by their position value.
 * getCrossPromotions sorts the shared list in place by ascending position before returning it, so
 * entries added later with addPromotion are ordered on the next call.
 */
package com.talrira.fsadsdk.advertising.json;

import android.util.Log;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.DeviceCapabilities;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrossPromotionCollection {
  /**
   * Owned by the collection and returned directly by getCrossPromotions, so callers see, and can
   * change, this same list.
   */
  ArrayList<CrossPromotion> promotions = new ArrayList<CrossPromotion>();
  
  public enum PromotionType {NORMAL, REWARD};
  
  public class CrossPromotion implements Comparable<CrossPromotion> {
    private String title = "";
    private String description = "";
    private String clickUrl = "";
    private String image = "";
    private String guid = "";
    private String identifier = "";
    private String dialogTitle = "";
    private String cpuArchitecture = "";
    private String imageData = "";
    private PromotionType promotionType = PromotionType.NORMAL;
    private boolean active = false;
    private String targetPackageName = null;
    
    private int versionNumber = 0;
    private int resolutionWidth = 0;
    private int resolutionHeight = 0;
    private int ramAmount = 0;
    private int rewardAmount = 0;
    private int position = 0;
    private int startCount = 0;
    
    private boolean unitySupport = false;
    
    protected CrossPromotion(JSONObject json) {
      parseJson(json);
    }
    
    /**
     * Keys are read in the order written. The first missing or mistyped key throws JSONException,
     * which is logged, and every later field keeps its default. For example, an object lacking
     * start_count still has title through position set, but targetPackageName stays null and type
     * is never read.
     */
    private void parseJson(JSONObject json) {
      try {
        title = json.getString("title");
        dialogTitle = json.getString("dialog_title");
        description = json.getString("description");
        clickUrl = json.getString("click_url");
        image = json.getString("promotion_image");
        guid = json.getString("guid");
        identifier = json.getString("identifier");
        imageData = json.getString("image_data");
        active = json.getBoolean("active");
        position = json.getInt("position");
        startCount = json.getInt("start_count");
        targetPackageName = json.getString("targetPackageName");
      
        // reward is optional, so rewardAmount stays 0 when the key is absent.
        if(json.has("reward"))
          rewardAmount = json.getInt("reward");
        // "type" is "normal" or "reward" in any case. Any other value makes valueOf throw
        // IllegalArgumentException, caught below, and the promotion stays NORMAL.
        String typeStr = json.getString("type");
        if(!typeStr.equals(null)) {
          promotionType = PromotionType.valueOf(typeStr.toUpperCase());
        }
      } catch(JSONException e) {
        Log.d(AdManager.TAG, e.getMessage());
      } catch(IllegalArgumentException e) {
        Log.d(AdManager.TAG, e.getMessage());
      }
    }

    public String getTitle() {
      return title;
    }

    public String getDescription() {
      return description;
    }

    public String getClickUrl() {
      return clickUrl;
    }

    public String getImage() {
      return image;
    }

    public String getGuid() {
      return guid;
    }
    
    public String getIdentifier() {
      return identifier;
    }
    
    public String getCpuArchitecture() {
      return cpuArchitecture;
    }
  
    public int getRamAmount() {
      return ramAmount;
    }

    public int getResolutionHeight() {
      return resolutionHeight;
    }

    public int getResolutionWidth() {
      return resolutionWidth;
    }

    public int getVersionNumber() {
      return versionNumber;
    }
    
    public boolean getUnitySupport() {
      return unitySupport;
    }
    
    public String getDialogTitle() {
      return dialogTitle;
    }
    
    public String getImageData() { 
      return imageData;
    }
    
    /**
     * Rejects only promotions that require Unity on a device where DeviceCapabilities reports no
     * Unity support; every other promotion matches.
     */
    public boolean matchesCapabilities() {
      if(unitySupport && !DeviceCapabilities.isUnitySupported())
        return false;
      
      return true;
    }
    
    public PromotionType getPromotionType() {
      return promotionType;
    }
    
    public int getRewardAmount() {
      return rewardAmount;
    }
    
    public boolean isActive() {
      return active;
    }
    
    public int getStartCount() {
      return startCount;
    }
    
    public String getTargetPackageName() {
      return targetPackageName;
    }

    /**
     * Orders by ascending position, so positions 3, 1, 2 sort to 1, 2, 3. Equal positions compare
     * as 0, so Collections.sort keeps their insertion order.
     */
    @Override
    public int compareTo(CrossPromotion another) {
      return this.position < another.position ? -1 : 
             this.position == another.position ? 0 : 1;
    } 
    
    
  }
  
  public CrossPromotionCollection(JSONArray promotionJson) {
    parseJson(promotionJson);
  }

  /**
   * A JSONException while reading element i stops the loop; promotions built from the elements
   * before i stay in the list.
   */
  private void parseJson(JSONArray promotionJson) {
    try {
      for(int i = 0; i < promotionJson.length(); i++) {
        promotions.add(new CrossPromotion(promotionJson.getJSONObject(i)));
      }
    } catch(JSONException e) {
      AdUtils.log(e.getMessage());
    }
  }
  
  public void addPromotion(CrossPromotion promotion) {
    promotions.add(promotion);
  }
  
  /**
   * Sorts in place on every call, so the stored list is reordered as a side effect of reading it.
   */
  public List<CrossPromotion> getCrossPromotions() {
    Collections.sort(promotions);
    return promotions;
  }
  
  public boolean hasPromotions() {
    return promotions.size() > 0;
  }
}
