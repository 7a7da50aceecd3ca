/* Stand-in for Google Play games services' Achievements API: load answers the player's achievements,
 * which a test keeps in memory with setPlayerAchievements. Not the real SDK. */
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Load serves a static list a test sets and ignores the client and forceReload, which the real API
 * honours.
 */
public class Achievements {
	private static List<Achievement> sPlayerAchievements = new ArrayList<Achievement>();

	public static void setPlayerAchievements(Achievement... achievements) {
		sPlayerAchievements = new ArrayList<Achievement>(Arrays.asList(achievements));
	}

	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(
				new AchievementBuffer(sPlayerAchievements)));
	}

	public static class LoadAchievementsResult {
		private final AchievementBuffer mAchievements;

		LoadAchievementsResult(AchievementBuffer achievements) {
			mAchievements = achievements;
		}

		/**
		 * Always OK here.
		 */
		public Status getStatus() {
			return new Status(GamesStatusCodes.STATUS_OK);
		}

		public AchievementBuffer getAchievements() {
			return mAchievements;
		}
	}
}
