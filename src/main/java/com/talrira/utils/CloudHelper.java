/*
 * Keeps a game's save data and a list of synced devices in Google Play cloud app state, and lets
 * only a limited number of devices sync. Each install gets a random UUID stored in shared
 * preferences. Calling loadDevicesData starts a chain of callbacks. The devices list in slot 1 is
 * read and checked against the device limit, this device's entry is stamped and uploaded, and then
 * the compressed save data in slot 0 is loaded. That data passes through native code, which
 * returns the data to upload again. Last, achievement progress is loaded and passed to native code
 * one achievement at a time.
 */
package com.talrira.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrira.game.MainActivity;
import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.games.basegameutils.GameHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class CloudHelper {
	private static final String TAG = "fscloud";
	private static final String CLOUD_PREFERENCES = "cloudprefs";
	private static final String UUID_KEY = "uuid";
	/**
	 * Cloud app state slot that holds the compressed save string.
	 */
	public static final int HCR_DATA_KEY = 0;
	/**
	 * Cloud app state slot that holds the Java-serialized device map.
	 */
	public static final int DEVICES_LIST_KEY = 1;
	private UUID uuid = null;
	private SharedPreferences prefs = null;
	/**
	 * Maps each device UUID to the Utils.getNetworkTime value when it last synced. isSyncAllowed
	 * fills it and updateDeviceMap stamps and uploads it. It stays null until one of them sets it,
	 * and a whitelisted device sets it back to null.
	 */
	private HashMap<UUID, Integer> devices = null;
	/**
	 * 30 * 24 * 60 * 60 = 2,592,000; entries older than this are dropped from the device map.
	 */
	public static final int DEFAULT_SYNC_WINDOW_SECONDS = 30 * 24 * 60 * 60; // 30 days
	public static final int DEFAULT_MAX_SYNCED_DEVICES = 3;
	private int syncWindow = DEFAULT_SYNC_WINDOW_SECONDS;
	private int maxDevices = DEFAULT_MAX_SYNCED_DEVICES;
	/**
	 * Set to true by loadDevicesData; set back to false when game data arrives, when the device
	 * limit is hit, or when the devices callback fails.
	 */
	private boolean synchronizing = false;
	/**
	 * Checked with a plain substring match against this device's UUID string.
	 */
	private String whitelist = null;

	/**
	 * Stores the sync settings, then loads this install's UUID from private preferences, or
	 * creates and saves one.
	 */
	public CloudHelper(Context context, int syncWindowSeconds,
			int maxSyncedDevices, String whitelistDevices) {
		try {
			this.syncWindow = syncWindowSeconds;
			this.maxDevices = maxSyncedDevices;
			this.whitelist = whitelistDevices;
			prefs = context.getSharedPreferences(CLOUD_PREFERENCES,
					Context.MODE_PRIVATE);
			// On first run getString returns null and UUID.fromString throws, so control goes to
			// the catch and the log line below is skipped.
			uuid = UUID.fromString(prefs.getString(UUID_KEY, null));

			Log.d(TAG, "CloudHelper initialized with syncWindow(" + this.syncWindow +
					"), maxDevices(" + this.maxDevices + "), whitelist(" + this.whitelist +")");
		} catch (Exception ex) {
			uuid = null;
		}
		// A missing or unparsable stored value leaves uuid null here, so a fresh UUID is made and
		// committed synchronously.
		if (uuid == null) {
			// Generate a new UUID and save it
			uuid = UUID.randomUUID();
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(UUID_KEY, uuid.toString());
			edit.commit();
			Log.d(TAG, "Created new UUID: " + uuid);
		}
	}

	public boolean isSynchronizing() {
		return synchronizing;
	}

	public UUID getUUID() {
		return uuid;
	}
	// When synchronization has retrieved the saved game
	public static native String onSyncDataLoaded(String data, boolean isConflict);

	/**
	 * Native callback, called once per achievement from loadGameData; steps is 0 for achievements
	 * that are not incremental.
	 */
	public static native void onAchievementProgressLoaded(String name,
			boolean unlocked, int stepsProgress);

	/**
	 * Native callback raised after sign-out when this device would go over the device limit.
	 */
	public static native void onSyncDeviceLimitReached();

	public static native void onSignInCompleted(boolean success);

	/**
	 * First step of a sync. On success the chain runs updateDeviceMap and then loadGameData. On
	 * rejection or an exception it signs out of Google and clears the synchronizing flag.
	 */
	public void loadDevicesData(final GameHelper helper) {
		Log.d(TAG, "Loading devices list from cloud");
		synchronizing = true;
		PendingResult<AppStateManager.StateResult> loadAppStateTask = AppStateManager.load(
				helper.getApiClient(), DEVICES_LIST_KEY);
		loadAppStateTask.setResultCallback(new ResultCallback<AppStateManager.StateResult>() {

			@Override
			public void onResult(AppStateManager.StateResult result) {
				// On any failure sign out and stop synchronizing
				try {
					AppStateManager.StateConflictResult conflictResult = result
							.getConflictResult();
					AppStateManager.StateLoadedResult loadedResult = result
							.getLoadedResult();
					byte[] data = null;
					if (loadedResult != null) {
						data = loadedResult.getLocalData();
					} else if (conflictResult != null) {
						// On a conflict the server copy is used for the limit check, while the
						// conflict is resolved in the background with the local copy.
						data = conflictResult.getServerData();
						// Resolve the conflict with the local copy
						Log.w(TAG, "Resolving devices list conflict");
						PendingResult<AppStateManager.StateResult> resolveTask = AppStateManager
								.resolve(helper.getApiClient(),
										DEVICES_LIST_KEY,
										conflictResult.getResolvedVersion(),
										conflictResult.getLocalData());
						resolveTask
								.setResultCallback(
										new ResultCallback<AppStateManager.StateResult>() {

											@Override
											public void onResult(
													com.google.android.gms.appstate.AppStateManager.StateResult result) {
												if (result != null)
													Log.d(TAG,
															"Device list conflict resolve result: "
																	+ result.getStatus()
																			.getStatusCode());
											}
										}, 60, TimeUnit.SECONDS);
					}
					// An empty or missing list skips the limit check, and the device is treated as
					// the first one.
					if (data != null && data.length > 0) {
						// Check whether this device fits within the synced device limit
						if (!isSyncAllowed(data, helper)) {
							synchronizing = false;
							MainActivity.signOutGoogle();
							onSyncDeviceLimitReached();
							return;
						}
					} else {
						Log.d(TAG, "Cloud devices list empty");
					}
					// The map is uploaded before the game data loads, so this device is registered
					// even if the game data step fails.
					updateDeviceMap(helper);
					loadGameData(helper);
				} catch (Exception ex) {
					ex.printStackTrace();
					synchronizing = false;
					MainActivity.signOutGoogle();
				}
			}
		});
	}

	/**
	 * Loads slot 0 and passes it through onSyncDataLoaded. A plain load re-uploads the returned
	 * string, while a conflict resolves the slot with it. After either, achievement progress is
	 * loaded.
	 */
	private void loadGameData(final GameHelper helper) {
		Log.d(TAG, "Loading HCR cloud data");
		PendingResult<AppStateManager.StateResult> loadAppStateTask = AppStateManager
				.load(helper.getApiClient(), HCR_DATA_KEY);

		loadAppStateTask
				.setResultCallback(new ResultCallback<AppStateManager.StateResult>() {

					@Override
					public void onResult(
							com.google.android.gms.appstate.AppStateManager.StateResult result) {

						// Cleared before the result is checked, so a result with neither a loaded
						// nor a conflict part still ends synchronizing. In that case native code
						// gets no data.
						synchronizing = false;
						AppStateManager.StateConflictResult conflictResult = result
								.getConflictResult();
						AppStateManager.StateLoadedResult loadedResult = result
								.getLoadedResult();
						if (loadedResult != null) {
							String data = "";
							try {
								Log.d(TAG, "HCR cloud data loaded(" + loadedResult.getLocalData().length + ")");
								byte[] gzipped = loadedResult.getLocalData();
								data = Utils.decompress(gzipped);
								Log.d(TAG, "Unzipped data: " + data);
							} catch (Exception ex) {
								Log.e(TAG, "Invalid HCR cloud data: " + ex.getMessage());
								ex.printStackTrace();
							}
							// Native code returns the string to store, which replaces the cloud
							// copy.
							data = onSyncDataLoaded(data, false);
							try {
								byte[] gzipped = Utils.compress(data);
								updateHcrDataImmediate(helper, gzipped);

							} catch (Exception ex) {
								Log.e(TAG, "Error while gzipping: " + ex.getMessage());
								ex.printStackTrace();
							}
						} else if (conflictResult != null) {
							Log.w(TAG, "HCR cloud data conflict");
							String serverData = "";
							try {
								serverData = Utils.decompress(conflictResult.getServerData());
							} catch (Exception ex) {
								Log.e(TAG, "Invalid HCR cloud data: " + ex.getMessage());
								ex.printStackTrace();
							}
							// The true flag tells native code that this is server data from a
							// conflict. Its result becomes the resolved version.
							String data = onSyncDataLoaded(serverData, true);
							try {
								Log.d(TAG, "Resolving HCR cloud data conflict");
								byte[] gzipped = Utils
										.compress(data);
								PendingResult<AppStateManager.StateResult> resolveTask = AppStateManager
										.resolve(helper.getApiClient(),
												HCR_DATA_KEY,
												conflictResult.getResolvedVersion(),
												gzipped);
								resolveTask.setResultCallback(new ResultCallback<AppStateManager.StateResult>() {

									@Override
									public void onResult(
											com.google.android.gms.appstate.AppStateManager.StateResult result) {
										if (result != null)
											Log.d(TAG, "HCR data resolve result: " + result.getStatus().getStatusCode());
									}
								}, 60, TimeUnit.SECONDS);
							} catch (Exception ex) {
								Log.e(TAG, "Error while gzipping: " + ex.getMessage());
								ex.printStackTrace();
							}
						}
						// Runs after every game data result, even if neither branch ran. The false
						// argument asks for cached data rather than a forced reload.
						PendingResult<Achievements.LoadAchievementsResult> achievementsTask = Games.Achievements
								.load(helper.getApiClient(), false);
						achievementsTask
								.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
									@Override
									public void onResult(Achievements.LoadAchievementsResult ares) {
										try {
											if (ares != null && ares.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK && ares.getAchievements() != null) {
												AchievementBuffer buff = ares.getAchievements();
												for (Achievement ach : buff) {
													String id = ach.getAchievementId();
													boolean unlocked = ach.getState() == Achievement.STATE_UNLOCKED;
													int steps = 0;
													if (ach.getType() == Achievement.TYPE_INCREMENTAL)
														steps = ach.getCurrentSteps();
													onAchievementProgressLoaded(id, unlocked, steps);
												}
												buff.close();
											}
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
								}, 60, TimeUnit.SECONDS);
					}
				});
	}

	/**
	 * Returns true when this device may sync. Testing mode or a whitelist hit always accepts.
	 * Otherwise the serialized map is read, expired entries are pruned, and the device is accepted
	 * if there is room or it is already listed. It updates the devices field as a side effect.
	 */
	public boolean isSyncAllowed(byte[] data, GameHelper helper) {
		boolean accepted = false;
		if (MainActivity.isTestingMode()) accepted = true;
		else if (whitelist != null && whitelist.contains(uuid.toString())) {
			// Clearing the map makes updateDeviceMap upload a new map that holds only this device.
			devices = null;
			accepted = true;
			Log.d(TAG, "Device whitelisted: " + uuid.toString() + ", clearing out devices list");
		} else {
			ByteArrayInputStream bais = null;
			ObjectInputStream ois = null;
			try {
				bais = new ByteArrayInputStream(data);
				ois = new ObjectInputStream(bais);
				devices = (HashMap<UUID, Integer>) ois.readObject();
				// Remove devices whose registration has expired
				if (devices != null) {
					ArrayList<UUID> expired = new ArrayList<UUID>();
					// The loop variable hides the uuid field only inside this loop; the
					// containsKey check below uses the field.
					for (UUID uuid : devices.keySet()) {
						Integer time = devices.get(uuid);
						if (time != null) {
							int now = Utils.getNetworkTime();
							// For example, with syncWindow 2,592,000, an entry at 1,000 and now
							// 2,600,000, the diff is 2,599,000, so the entry expires.
							if (now - time > syncWindow) {
								Log.d(TAG, "Current time: " + now + ", previous: " + time + ", diff: " + (now - time) + " -> Expired");
								expired.add(uuid);
							} else {
								Log.d(TAG, "Current time: " + now + ", previous: " + time + ", diff: " + (now - time) + " -> Still valid");
							}
						}
					}
					for (UUID uuid : expired) {
						devices.remove(uuid);
					}
				} else if (devices == null) {
					// readObject can return null if a null was serialized; an empty map keeps the
					// size check below working.
					devices = new HashMap<UUID, Integer>();
				}
				Log.d(TAG, "Devices: " + devices.size());
				// For example, with maxDevices 3 and three live entries that do not include this
				// UUID, 3 < 3 is false and the device is rejected. If this UUID is among them, it
				// is accepted.
				if (devices.size() < maxDevices
						|| devices.containsKey(uuid))
					accepted = true;
				else
					Log.d(TAG, "-> Too many devices");
			} catch (Exception ex) {
				// Any read or cast failure accepts the device instead of blocking it.
				accepted = true;
				ex.printStackTrace();
			} finally {
				if (bais != null) {
					try {
						bais.close();
					} catch (IOException ignored) {
					}
				}
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
		return accepted;
	}

	/**
	 * Stamps this device with the current network time, serializes the whole map, and writes it to
	 * slot 1 at once.
	 */
	private void updateDeviceMap(final GameHelper helper) {
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		try {
			if (devices == null) {
				devices = new HashMap<UUID, Integer>();
			}
			devices.put(uuid, Utils.getNetworkTime());
			Log.d(TAG, "Setting UUID: " + uuid + ", devices now: " + devices.size());
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(devices);
			byte[] data = baos.toByteArray();
			Log.d(TAG, "Uploading devices map to cloud: " + data.length + " bytes");

			PendingResult<AppStateManager.StateResult> updateTask = AppStateManager
					.updateImmediate(helper.getApiClient(), DEVICES_LIST_KEY,
							data);

			updateTask
					.setResultCallback(
							new ResultCallback<AppStateManager.StateResult>() {
								@Override
								public void onResult(
										AppStateManager.StateResult result) {

									if (result != null) {
										if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
											Log.d(TAG, "Device map upload successful");
										} else {
											Log.d(TAG, "Failed to upload device map: " + result.getStatus().getStatusCode());
										}
										if (result.getConflictResult() != null) {
											Log.d(TAG, "Device map conflict, resolving!");
											// A conflict on upload is resolved in favour of the
											// map this device just wrote.
											PendingResult<AppStateManager.StateResult> resolveTask = AppStateManager.resolve(helper.getApiClient(), DEVICES_LIST_KEY, result.getConflictResult().getResolvedVersion(), result.getConflictResult().getLocalData());

											resolveTask.setResultCallback(new ResultCallback<AppStateManager.StateResult>() {

												@Override
												public void onResult(com.google.android.gms.appstate.AppStateManager.StateResult result) {
													if (result != null) Log.d(TAG, "Device map conflict resolve result: " + result.getStatus().getStatusCode());
												}
											}, 60, TimeUnit.SECONDS);
										}
									}
								}
							}, 60, TimeUnit.SECONDS);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException ignored) {
				}
			}
			if (oos != null)
				try {
					oos.close();
				} catch (IOException ignored) {
				}
		}
	}

	/**
	 * Writes compressed save data to slot 0 at once; on a conflict the local copy wins.
	 */
	public void updateHcrDataImmediate(final GameHelper helper, byte[] data) {
		PendingResult<AppStateManager.StateResult> updateTask = AppStateManager
				.updateImmediate(helper.getApiClient(), HCR_DATA_KEY,
						data);
		updateTask
				.setResultCallback(new ResultCallback<AppStateManager.StateResult>() {
					@Override
					public void onResult(AppStateManager.StateResult result) {
						if (result != null) {
							Log.d(TAG, "HCR data update result: " + result.getStatus().getStatusCode());
							AppStateManager.StateConflictResult conflict = result.getConflictResult();
							if (conflict != null) {
								Log.d(TAG, "HCR data conflict, resolving!");
								PendingResult<AppStateManager.StateResult> resolveTask = AppStateManager.resolve(helper.getApiClient(), HCR_DATA_KEY, conflict.getResolvedVersion(), conflict.getLocalData());
								resolveTask.setResultCallback(new ResultCallback<AppStateManager.StateResult>() {
											@Override
											public void onResult(AppStateManager.StateResult result) {
												if (result != null) {
													Log.d(TAG, "HCR data conflict resolve result: " + result.getStatus().getStatusCode());
												}
											}
										}, 60, TimeUnit.SECONDS);
							}
						}
					}
				}, 60, TimeUnit.SECONDS);
	}


}
