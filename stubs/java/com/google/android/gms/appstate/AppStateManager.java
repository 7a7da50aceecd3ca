/* Stand-in for Google Play services' AppStateManager (cloud save): a small working replacement of the
 * cloud-save server. It keeps, in memory for the process and shared by every client, each key's data and
 * version; each client remembers the version of each key it last saw, and its pending conflicts.
 * Answers come on the main thread a moment later (PendingResult). getData, putData and reset are for tests.
 * Not the real SDK. */
package com.google.android.gms.appstate;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;

public final class AppStateManager {
	/**
	 * Held only in this process's memory and lost when it ends, unlike the real cloud save, which
	 * Google's servers keep.
	 */
	private static final HashMap<Integer, byte[]> sData = new HashMap<Integer, byte[]>();
	private static final HashMap<Integer, Integer> sVersions = new HashMap<Integer, Integer>();
	private static final HashMap<GoogleApiClient, HashMap<Integer, Integer>> sSeen = new HashMap<GoogleApiClient, HashMap<Integer, Integer>>();
	private static final HashMap<GoogleApiClient, HashMap<Integer, StateConflictResult>> sConflicts = new HashMap<GoogleApiClient, HashMap<Integer, StateConflictResult>>();

	public static void reset() {
		sData.clear();
		sVersions.clear();
		sSeen.clear();
		sConflicts.clear();
	}

	public static byte[] getData(int key) {
		return sData.get(key);
	}

	// Another device writing the key
	public static void putData(int key, byte[] data) {
		sData.put(key, data);
		sVersions.put(key, version(key) + 1);
	}

	public static PendingResult<StateResult> load(GoogleApiClient client, int key) {
		StateConflictResult conflict = of(sConflicts, client).get(key);
		if (conflict != null)
			return answer(null, conflict);
		of(sSeen, client).put(key, version(key));
		return answer(new StateLoadedResult(sData.get(key)), null);
	}

	public static PendingResult<StateResult> updateImmediate(GoogleApiClient client, int key, byte[] data) {
		Integer seen = of(sSeen, client).get(key);
		if ((seen == null ? 0 : seen) < version(key))
			return conflict(client, key, data);
		return store(client, key, data);
	}

	public static PendingResult<StateResult> resolve(GoogleApiClient client, int key,
			String resolvedVersion, byte[] data) {
		if (!String.valueOf(version(key)).equals(resolvedVersion))
			return conflict(client, key, data);
		of(sConflicts, client).remove(key);
		return store(client, key, data);
	}

	private static PendingResult<StateResult> store(GoogleApiClient client, int key, byte[] data) {
		putData(key, data);
		of(sSeen, client).put(key, version(key));
		return answer(new StateLoadedResult(data), null);
	}

	private static PendingResult<StateResult> conflict(GoogleApiClient client, int key, byte[] localData) {
		StateConflictResult conflict = new StateConflictResult(sData.get(key), localData,
				String.valueOf(version(key)));
		of(sConflicts, client).put(key, conflict);
		return answer(null, conflict);
	}

	private static int version(int key) {
		Integer version = sVersions.get(key);
		return version == null ? 0 : version;
	}

	private static <V> HashMap<Integer, V> of(HashMap<GoogleApiClient, HashMap<Integer, V>> map,
			GoogleApiClient client) {
		HashMap<Integer, V> perKey = map.get(client);
		if (perKey == null) {
			perKey = new HashMap<Integer, V>();
			map.put(client, perKey);
		}
		return perKey;
	}

	private static PendingResult<StateResult> answer(StateLoadedResult loaded, StateConflictResult conflict) {
		return new PendingResult<StateResult>(new StateResult(loaded, conflict));
	}

	public static class StateResult {
		private final StateLoadedResult mLoaded;
		private final StateConflictResult mConflict;

		StateResult(StateLoadedResult loaded, StateConflictResult conflict) {
			mLoaded = loaded;
			mConflict = conflict;
		}

		/**
		 * Always STATUS_OK in this stub; in Google Play services the status reports whether the
		 * call failed.
		 */
		public Status getStatus() {
			return new Status(GamesStatusCodes.STATUS_OK);
		}

		public StateLoadedResult getLoadedResult() {
			return mLoaded;
		}

		public StateConflictResult getConflictResult() {
			return mConflict;
		}
	}

	public static class StateLoadedResult {
		private final byte[] mLocalData;

		StateLoadedResult(byte[] localData) {
			mLocalData = localData;
		}

		public byte[] getLocalData() {
			return mLocalData;
		}
	}

	public static class StateConflictResult {
		private final byte[] mServerData;
		private final byte[] mLocalData;
		private final String mResolvedVersion;

		StateConflictResult(byte[] serverData, byte[] localData, String resolvedVersion) {
			mServerData = serverData;
			mLocalData = localData;
			mResolvedVersion = resolvedVersion;
		}

		public byte[] getServerData() {
			return mServerData;
		}

		public byte[] getLocalData() {
			return mLocalData;
		}

		public String getResolvedVersion() {
			return mResolvedVersion;
		}
	}
}
