package com.talrira.fsadsdk.advertising.json;

import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Name/value settings parsed from a JSON array of {"name": ..., "value": ...} objects. A bad
 * element ends parsing; the settings before it are kept.
 */
public class SettingCollection {
  ArrayList<Setting> settings = new ArrayList<Setting>();

  public class Setting {
    private String name;
    private String value;

    protected Setting(JSONObject json) throws JSONException {
      name = json.getString("name");
      value = json.getString("value");
    }

    public String getName() {
      return name;
    }

    public String getValue() {
      return value;
    }
  }

  public SettingCollection(JSONArray settingsJson) {
    try {
      for (int i = 0; i < settingsJson.length(); i++) {
        settings.add(new Setting(settingsJson.getJSONObject(i)));
      }
    } catch (JSONException e) {
      AdUtils.log(e.getMessage());
    }
  }

  public List<Setting> getSettings() {
    return settings;
  }
}
