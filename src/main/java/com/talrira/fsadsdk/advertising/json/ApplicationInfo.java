package com.talrira.fsadsdk.advertising.json;

/**
 * The application part of the startup answer: the ad provider priority list, e.g.
 * "talrira,admob,in_mobi".
 */
public class ApplicationInfo {
  private String priorityList;

  public ApplicationInfo(String priorityList) {
    this.priorityList = priorityList;
  }

  public String getPriorityList() {
    return priorityList;
  }
}
