/* Stand-in for Google Play games services' Achievement: one of the player's achievements. Not the real SDK. */
package com.google.android.gms.games.achievement;

public class Achievement {
	public static final int STATE_UNLOCKED = 0;
	public static final int TYPE_INCREMENTAL = 1;
	private final String mId;
	private final int mState;
	private final int mType;
	private final int mCurrentSteps;

	public Achievement(String id, int state, int type, int currentSteps) {
		mId = id;
		mState = state;
		mType = type;
		mCurrentSteps = currentSteps;
	}

	public String getAchievementId() {
		return mId;
	}

	public int getState() {
		return mState;
	}

	public int getType() {
		return mType;
	}

	public int getCurrentSteps() {
		return mCurrentSteps;
	}
}
