/* Stand-in for Google Play games services' AchievementBuffer: the loaded achievements, to iterate and close
 * (closing frees nothing here). Not the real SDK. */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AchievementBuffer implements Iterable<Achievement> {
	private final List<Achievement> mAchievements;

	AchievementBuffer(List<Achievement> achievements) {
		mAchievements = new ArrayList<Achievement>(achievements);
	}

	@Override
	public Iterator<Achievement> iterator() {
		return mAchievements.iterator();
	}

	public void close() {
	}
}
