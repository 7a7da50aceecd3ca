/* Stand-in for Google Play games services' Games entry point: only its Achievements API. Not the real SDK. */
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;

public final class Games {
	public static final Achievements Achievements = new Achievements();
}
