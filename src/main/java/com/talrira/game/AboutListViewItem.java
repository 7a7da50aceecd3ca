package com.talrira.game;

/**
 * One row of the About list: an icon, a title and a description.
 */
public class AboutListViewItem {
	public int mIconID;
	public String mTitle;
	public String mDescription;

	public AboutListViewItem(int iconID, String title, String description) {
		mIconID = iconID;
		mTitle = title;
		mDescription = description;
	}
}
