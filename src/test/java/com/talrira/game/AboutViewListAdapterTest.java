/*
 * Checks that AboutViewListAdapter builds about_listitem rows whose icon, name and description
 * show the item at the same position. The icon is compared by resource id, read back through the
 * Robolectric shadow of its drawable.
 */
package com.talrira.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrira.hcrgtasam.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutViewListAdapterTest {

	@Test
	public void eachRowShowsItsItem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<AboutListViewItem> items = Arrays.asList(
				new AboutListViewItem(android.R.drawable.star_on, "Game", "A racing game"),
				new AboutListViewItem(android.R.drawable.star_off, "Credits", "Made by us"));
		AboutViewListAdapter adapter = new AboutViewListAdapter(activity, R.layout.about_listitem, items);
		ListView list = new ListView(activity);

		assertEquals(2, adapter.getCount());
		for (int i = 0; i < items.size(); i++) {
			// A null convertView makes the adapter inflate a new row on each call instead of
			// reusing one.
			View row = adapter.getView(i, null, list);
			ImageView icon = (ImageView) row.findViewById(R.id.about_item_icon);
			assertEquals(items.get(i).mIconID, shadowOf(icon.getDrawable()).getCreatedFromResId());
			assertEquals(items.get(i).mTitle, ((TextView) row.findViewById(R.id.about_item_name)).getText().toString());
			assertEquals(items.get(i).mDescription, ((TextView) row.findViewById(R.id.about_item_desc)).getText().toString());
		}
	}
}
