/*
 * Turns a list of AboutListViewItem entries into rows of an Android list. Each row is inflated
 * from about_listitem, or a recycled row is reused, and is filled with an icon, a title and a
 * description. The display metrics are captured once in the constructor and size every icon to a
 * 64-unit square scaled by the screen.
 */
package com.talrira.game;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrira.hcrgtasam.R;

import java.util.List;

public class AboutViewListAdapter extends ArrayAdapter<AboutListViewItem> {

	Activity mContext = null;
	List<AboutListViewItem> mObjects = null;
	/**
	 * Left empty at declaration and filled by the constructor; getView reads scaledDensity from
	 * it, so it must be filled before any row is built.
	 */
	DisplayMetrics mMetrics = new DisplayMetrics();

	public AboutViewListAdapter(final Activity context, final int viewResourceId, final List<AboutListViewItem> objects) {
		super(context, viewResourceId, objects);
		mContext = context;
		mObjects = objects;
		mContext.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
	}
	
	@Override
	public int getCount() {
		// Count and items come from the list kept here, not from ArrayAdapter's own storage, so
		// changes to that list show up without calling the superclass's add or remove.
		return mObjects.size();
	}
	
	@Override
	public AboutListViewItem getItem(final int idx) {
		return mObjects.get(idx);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View row = convertView;
		// A row handed back for recycling already has the right layout, so only its contents are
		// rewritten below.
		if (row == null) {
			final LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.about_listitem, parent, false);
		}

		final AboutListViewItem listItem = getItem(position);

		ImageView imgview = (ImageView) row.findViewById(R.id.about_item_icon);
		TextView txtTitle = (TextView) row.findViewById(R.id.about_item_name);
		TextView txtDesc = (TextView) row.findViewById(R.id.about_item_desc);
		
		imgview.setImageResource(listItem.mIconID);
		// Side length is 64 times scaledDensity, truncated to whole pixels. For example, a
		// scaledDensity of 1.5 gives a 96 by 96 pixel icon. This replaces any layout params the
		// inflated row set on the icon.
		imgview.setLayoutParams(new LinearLayout.LayoutParams((int)(64.0f * mMetrics.scaledDensity), (int)(64.0f * mMetrics.scaledDensity)));
		txtTitle.setText(listItem.mTitle);
		txtDesc.setText(listItem.mDescription);

		return row;

	}
}
