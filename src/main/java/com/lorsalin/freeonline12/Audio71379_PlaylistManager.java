package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link android.app.IntentService} subclass for loading, expanding, saving and managing audio playlists for the
 * Audio71379.PlaylistManager.action.LOAD, Audio71379.PlaylistManager.action.EXPAND,
 * Audio71379.PlaylistManager.action.SAVE and Audio71379.PlaylistManager.action.CANCEL actions.
 */
public class Audio71379_PlaylistManager extends IntentService {

	static final String ACTION_CANCEL = "com.lorsalin.freeonline12.Audio71379.PlaylistManager.action.CANCEL";
	static final String ACTION_EXPAND = "com.lorsalin.freeonline12.Audio71379.PlaylistManager.action.EXPAND";
	static final String ACTION_LOAD = "com.lorsalin.freeonline12.Audio71379.PlaylistManager.action.LOAD";
	static final String ACTION_SAVE = "com.lorsalin.freeonline12.Audio71379.PlaylistManager.action.SAVE";
	static final String BROADCAST_ERROR = "com.lorsalin.freeonline12.Audio71379.PlaylistManager.broadcast.ERROR";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.lorsalin.freeonline12.Audio71379.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_LOADED = "com.lorsalin.freeonline12.Audio71379.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.lorsalin.freeonline12.Audio71379.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.lorsalin.freeonline12.Audio71379.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * The extra keys carry no class prefix, so both playlist manager classes use the same extra
	 * names. The action and broadcast strings above are class-specific.
	 */
	static final String EXTRA_FILENAME = "com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME";
	static final String EXTRA_STATUS = "com.lorsalin.freeonline12.PlaylistManager.extra.STATUS";
	static final String EXTRA_PLAYLIST_ID = "com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID = "com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	// Default maximum age of a saved playlist: one day.
	static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	// Shared preferences file and key holding the last status.
	private static final String PREFERENCES_NAME = "com.lorsalin.freeonline12.Audio71379.PlaylistManager";
	private static final String PREFERENCE_STATUS = "STATUS";
	/**
	 * This field is static, so it is shared by every instance of this service and kept after the
	 * service stops, as long as the process lives.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * This flag is written on the main thread by onStartCommand and read on the worker thread.
	 */
	private volatile boolean cancelled = false;
	private volatile PlaylistBuilder playlistExpander = null;
	private volatile PlaylistStore playlistStore = null;
	// The last status; also stored in shared preferences.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio71379_PlaylistManager() {
		// This name is given to the IntentService worker thread.
		super("Audio71379_PlaylistManager");
	}

	/**
	 * Gets the currently loaded playlist.
	 * 
	 * @return Playlist; null if no playlist is loaded.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Loads the internal PlaylistStore from disk and deserializes it into a Playlist. The filename must not be null or an
	 * empty string.
	 *
	 * If maxAgeMillis is greater than zero, then no playlist is returned if the serialized data is older than that number
	 * of milliseconds, or its timestamp lies in the future.
	 *
	 * @param filename
	 * @param maxAgeMillis
	 * @return Playlist; null if failed
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;

		// The store is assigned to the field before loading starts, so a cancel arriving meanwhile
		// through onStartCommand reaches this store.
		if ((this.playlistStore = new PlaylistStore()) != null) {
			try {
				// The time is taken before loading, so time spent reading the file does not count
				// toward the age.
				long current = System.currentTimeMillis();
				// Deserialize this.playlistStore; throws FileNotFoundException or IOException.
				this.playlistStore.load(this, filename);
				// The status is left unchanged if the loading was cancelled or failed.
				if (this.playlistStore.isCancelled() || this.playlistStore.isFailed()) {
					// Returning here leaves LOADING as the stored status, and the caller's
					// cancellation check or not-loaded broadcast reports it.
					return result;
				}

				// Use this.playlistStore's timestamp to evaluate its freshness.
				long age = current - this.playlistStore.timestamp;
				// Example: with the default limit of 86400000 (24 × 60 × 60 × 1000), data written
				// 90000000 ms ago is STALE, and so is a timestamp ahead of the clock. A limit of
				// zero or less accepts any timestamp.
				if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
				} 
				else {
					// Create a Playlist from this.playlistStore.
					result = this.playlistStore.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			} 
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} 
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	/**
	 * Reads the status of the PlaylistManager.
	 *
	 * @param activity
	 * @return PlaylistStatus; PlaylistStatus.UNKNOWN if not found.
	 */
	static PlaylistStatus readStatus(ContextWrapper activity) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (preferences != null && preferences.contains(PREFERENCE_STATUS)) {
			// valueOf accepts only a PlaylistStatus constant name. setStatus is the only writer
			// here and always stores name().
			result = PlaylistStatus.valueOf(
					preferences.getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	/**
	 * Sets the current playlist.
	 * 
	 * @param newPlaylist Playlist to set as the current one.
	 */
	static void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}


	/**
	 * Serializes a Playlist into the internal PlaylistStore and saves it to disk. The playlist and filename must not be null or an empty string.
	 *
	 * @param p
	 * @param filename
	 */
	private void savePlaylist(Playlist p, String filename) {
		if (p == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} 
		else {

			setStatus(PlaylistStatus.SAVING);

			// Replacing the field points later cancels and onDestroy at this save's store.
			this.playlistStore = new PlaylistStore(p);
			if (this.playlistStore != null) {
				try {
					// Serialize this.playlistStore; throws IOException.
					this.playlistStore.save(this, filename);

					// A cancelled save is reported as an error, not as saved.
					if (this.playlistStore.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_SAVING);
						broadcastError(filename, null);
						return;
					}

					setStatus(PlaylistStatus.SAVED);

					// Broadcast info to listeners that a playlist has been serialized to the device.
					Intent intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(intent);

				} 
				catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Sets the current status of the PlaylistManager to be readable by other Activities.
	 *
	 * @param newStatus the new status.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// Callers set the status before broadcasting, because broadcastError and the not-loaded
		// broadcast read this.status for EXTRA_STATUS.
		this.status = newStatus;
		// Also write this status to shared preferences so it can be read by other components. See readStatus().
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(PREFERENCE_STATUS, newStatus.name());
				// commit() writes synchronously, so a component that reads the status after
				// receiving a broadcast sees the value set before it was sent.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts an error to listeners about loading, saving or expanding a playlist. The listener needs to watch for the
	 * action BROADCAST_ERROR.
	 * 
	 * @param filename String
	 * @param playlistId String
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// A null filename or playlist ID is left out rather than sent as an empty extra.
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * Convenience function that determines with a single read of the PlaylistManager status value whether or not the
	 * PlaylistManager is expanding.
	 * 
	 * @param activity
	 * @return boolean; true if the PlaylistManager is expanding.
	 * @see #readStatus
	 */
	static boolean isExpanding(ContextWrapper activity) {
		return readStatus(activity) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Convenience function that determines with a single read of the PlaylistManager status value whether or not the
	 * PlaylistManager is loading or expanding a playlist.
	 *
	 * @param activity
	 * @return boolean; true if PlaylistManager is expanding or loading a playlist.
	 * @see #readStatus
	 */
	static boolean isLoadingOrExpanding(ContextWrapper activity) {
		// The status is read once, so both comparisons test the same value.
		PlaylistStatus status = readStatus(activity);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Convenience function that determines with a single read of the PlaylistManager status value whether or not the
	 * PlaylistManager is saving or expanding a playlist.
	 * 
	 * @param activity
	 * @return boolean; true if PlaylistManager is expanding or saving a playlist.
	 * @see #readStatus
	 */
	static boolean isSavingOrExpanding(ContextWrapper activity) {
		PlaylistStatus status = readStatus(activity);
		return status == PlaylistStatus.SAVING|| status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A running save is left to finish; other pending or running store work is cancelled.
		if (this.status != PlaylistStatus.SAVING) {
			// This only runs when the status is not SAVING, so onDestroy never cancels a store
			// while a save is under way.
			if (this.playlistStore != null) {
				if (this.playlistStore.isPending() || this.playlistStore.isRunning()) {
					this.playlistStore.state = TaskState.CANCELLED;
				}
			}
		}
		if (this.playlistExpander != null) {
			if (this.playlistExpander.isPending() || this.playlistExpander.isRunning()) {
				this.playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Handles the load, expand and save actions and broadcasts their outcome to listeners.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent, the one-day default applies. A value of zero or less
				// turns off the age check.
				final long max_age = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_MAX_AGE_MILLISECS);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);

				} 
				else {
					// The cancellation check comes before the result check, so a playlist loaded
					// just before a cancel is discarded and the current playlist stays unchanged.
					Playlist newPlaylist = loadPlaylist(filename, max_age);

					// Check if cancellation has been requested while loading.
					if (this.cancelled || (this.playlistStore != null && this.playlistStore.isCancelled())
							|| (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);

					} 
					else if (newPlaylist == null) {
						// Broadcast info to listeners that a playlist was not loaded from the device.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING
						// if the store failed without throwing.
						broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);

					} 
					else if (newPlaylist != null) {
						// Broadcast info to listeners that a playlist was loaded from the device.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The current playlist is replaced before the broadcast, so receivers
						// calling getCurrentPlaylist get the new one. The status stays FRESH.
						setCurrentPlaylist(newPlaylist);
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				}

			} 
			else if (ACTION_EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = getCurrentPlaylist();
				Playlist result = null;
				String playlistId = null;
				if (playlist != null) {
					playlistId = playlist.getId();
					// Look for the expansion resource IDs in this intent's extras.
					int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					// Look for the filename in this intent's extras.
					String savedPlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
					// Look for the save-after-expanding boolean in this intent's extras, unless the filename is empty.
					boolean saveAfterExpanding = false;
					// A missing filename arrives as null and passes this test; savePlaylist then
					// reports ERROR_SAVING.
					if (!"".equals(savedPlaylistFilename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					// Cancel before expanding.
					if (this.cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());

					} 
					// Expand the existing playlist.
					else if (playlist != null) {
						Resources r = getResources();
						if (r != null) {
							// The expander is stored in the field before building, so a cancel can
							// reach it during addTracks and build.
							this.playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
							if (this.playlistExpander != null) {

								// Get the resource values given the resource IDs.
								String[] files = r.getStringArray(files_res_id);
								// All four IDs must name string-array resources. An absent extra
								// gives 0, and getStringArray throws Resources.NotFoundException
								// for an ID it cannot resolve.
								String[] titles = r.getStringArray(titles_res_id);
								String[] descriptions = r.getStringArray(descriptions_res_id);
								String[] track_types = r.getStringArray(track_types_res_id);
								// Copy the old playlist's settings, add the resource values and build the expanded playlist.
								result = this.playlistExpander
										.setRepeatMode(playlist.getRepeatMode())
										.setLoadMode(PlaylistLoadMode.AUTOMATIC)
										.setPlayOrder(playlist.getPlayOrder())
										.setOwner(playlist.getOwner())
										.addTracks(files, titles, descriptions, track_types)
										.build();
							}
						}
					}

					// Cancel after expanding.
					if (this.status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Cancelled before building; already reported above.
					}
					else if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
						// A cancelled expansion discards any result, and the current playlist
						// stays unchanged.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);

					}
					// Success.
					else if (result != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Broadcast info to listeners that a playlist has been expanded.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The playlist is replaced before the broadcast, so receivers read the
						// expanded playlist.
						setCurrentPlaylist(result);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.getId());
						sendBroadcast(broadcastIntent);

						// The save runs after the expanded broadcast, so the status moves from
						// EXPANDED through SAVING to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(result, savedPlaylistFilename);
						}

					}
					// Error expanding.
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}

				} 
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} 
			else if (ACTION_SAVE.equals(action)) {

				// SAVING is set before the argument checks, so isSavingOrExpanding reports true
				// from the moment the request is taken. A null current playlist ends in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				// Look for the filename in this intent's extras.
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(getCurrentPlaylist(), filename);

			} 
			else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				// Cancel requests are acted on here, on the main thread, instead of waiting in the
				// queue behind the worker thread. The volatile fields let a load, save or
				// expansion already running on the worker thread see the change.
				this.cancelled = true;
				if (this.playlistStore != null) {
					// Cancel the store's loading or saving; don't set this.playlistStore to null.
					this.playlistStore.state = TaskState.CANCELLED;
				}
				if (this.playlistExpander != null) {
					// Cancel the expansion; don't set this.playlistExpander to null.
					this.playlistExpander.cancel();
				}
				// Stopping the service leads to onDestroy, which also cancels a pending or running
				// expansion.
				stopSelf();
			}
		}

		// The cancel intent is still queued afterwards, and onHandleIntent ignores it there.
		return super.onStartCommand(intent, flags, startId);
	}

}
