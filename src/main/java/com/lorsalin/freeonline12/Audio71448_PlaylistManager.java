package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService runs onStartCommand on the main thread and onHandleIntent on one worker thread,
 * one queued intent at a time. That is why the task fields are volatile and why CANCEL is acted on
 * in onStartCommand instead of waiting in the queue.
 */
public class Audio71448_PlaylistManager extends IntentService {

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/*
	 * Expander used to add tracks to the current playlist.
	 */
	private volatile PlaylistBuilder expander;

    /*
     * Playlist file used for loading and saving.
     */
	private volatile PlaylistStore playlistFile;

	/**
	 * Flag to indicate requested cancellation of task.
	 */
	private volatile boolean cancelled;

	/*
	 * Currently loaded playlist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Shared by every instance of this class in the process. Audio71449_PlaylistManager keeps its
	 * own separate copy.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	// Specify preference file
	private final static String PREF_FILE_NAME = "com.lorsalin.freeonline12.Audio71448.PlaylistManager";
	/**
	 * The stored value is a PlaylistStatus constant name. The preference file belongs to this
	 * class, so its status never mixes with the Audio71449 service's.
	 */
	private final static String PREF_STATUS = "STATUS";

	/**
	 * Returns UNKNOWN when no status has been written. valueOf throws IllegalArgumentException if
	 * the stored name matches no constant, so renaming a PlaylistStatus constant breaks reading
	 * values already saved.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			if (sharedPreferences.contains(PREF_STATUS)) {
				status = PlaylistStatus.valueOf(
						sharedPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * commit() writes synchronously, so the static is* queries see the new value as soon as this
	 * returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;

		SharedPreferences sharedPreferences = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(PREF_STATUS, newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Always carries the current status name. The filename and playlist ID extras are added only
	 * when non-null. The extra keys have no Audio71448 prefix and are the same in both services,
	 * so receivers tell the two apart by action.
	 */
	private void broadcastError(String requestedFile, String currentPlaylistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71448.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
		if (requestedFile != null) {
			broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", requestedFile);
		}
		if (currentPlaylistId != null) {
			broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", currentPlaylistId);
		}
        sendBroadcast(broadcastIntent);
	}

	public Audio71448_PlaylistManager() {
		super("Audio71448_PlaylistManager");
    }


	/**
	 * Returns null unless the file was read and is fresh. Status is then left as NOT_FOUND,
	 * ERROR_LOADING or STALE. It stays LOADING when the store reports cancelled or failed without
	 * throwing.
	 */
	private Playlist loadPlaylist(String path, long maxAgeMillisec) {

		Playlist playlist = null;

		// Read the file and check its age against the maximum age
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				// The time is taken before reading, so a slow read does not add to the file's age.
				// lastModified is compared with currentTimeMillis, so it must be epoch
				// milliseconds.
				long now = System.currentTimeMillis();
				playlistFile.load(this, path);
				if (!playlistFile.isCancelled()
						&& !playlistFile.isFailed()) {
					long fileAge = now - playlistFile.timestamp;
					// A maxAgeMillisec of 0 or less disables the check. A negative age (modified
					// time in the future) counts as stale. With the default 86400000, a file
					// modified 25 hours earlier has age 90000000 and is rejected.
					if ((maxAgeMillisec > 0)
							&& ((fileAge < 0)
							|| (fileAge > maxAgeMillisec))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * A null playlist or a null or empty path ends in ERROR_SAVING and an error broadcast naming
	 * the path. Otherwise playlistFile is replaced by the store used for writing.
	 */
	private void savePlaylist(Playlist playlist, String path) {
		if ((playlist == null)
				|| (path == null)
				|| "".equals(path)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(path, null);
		} else {
			setStatus(PlaylistStatus.SAVING);

			// Save playlist
            playlistFile = new PlaylistStore(playlist);
            if (playlistFile == null) {
            	return;
            }
			try {
				playlistFile.save(this, path);
				if (playlistFile.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(path, null);
					return;
				}
				setStatus(PlaylistStatus.SAVED);

				// Broadcast event indicating playlist has been saved
				Intent duplicateIntent = new Intent();
				duplicateIntent.setAction("com.lorsalin.freeonline12.Audio71448.PlaylistManager.broadcast.PLAYLIST_SAVED");
				duplicateIntent.addCategory(Intent.CATEGORY_DEFAULT);
				duplicateIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", path);
				sendBroadcast(duplicateIntent);

			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(path, null);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.lorsalin.freeonline12.Audio71448.PlaylistManager.action.CANCEL".equals(action)) {

				// Never reset within this instance.
				cancelled = true;

                /*
                 * Set cancellation flag on running tasks.
                 */
				if ((playlistFile != null)) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}

				/*
				 * Stop the service.
				 */
				stopSelf();
			}
		}

		// Must still delegate, because IntentService enqueues every intent for onHandleIntent,
		// CANCEL included.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			if ("com.lorsalin.freeonline12.Audio71448.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String path = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
				// Default maximum age is one day
				long maxAgeMillisec = intent.getLongExtra(
						"com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                /*
                 * Check that the specified file name is not empty.
                 */
				Playlist playlist = null;
				if ((path == null) || "".equals(path)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(path, null);
				} else {
                    /*
                     * Load playlist from the specified file.
                     */
					playlist = loadPlaylist(path, maxAgeMillisec);
					// Checked after loading because CANCEL can arrive on the main thread during
					// the read. A cancel wins even if a playlist was produced.
					if (cancelled
							|| ((playlistFile != null)
							&& playlistFile.isCancelled())
							|| ((expander != null)
							&& expander.isCancelled())) {

                    /*
                     * Playlist load was cancelled.
                     */
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(path, null);
					} else if (playlist != null) {
						// Broadcast event indicating playlist has been loaded
						if (playlist != null) {
							// currentPlaylist is assigned before sendBroadcast, so receivers
							// calling getCurrentPlaylist get the new playlist.
							Intent duplicateIntent = new Intent();
							duplicateIntent.setAction("com.lorsalin.freeonline12.Audio71448.PlaylistManager.broadcast.PLAYLIST_LOADED");
							duplicateIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Store playlist as "current" playlist
							currentPlaylist = playlist;

							duplicateIntent.putExtra(
									"com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
									path);
							sendBroadcast(duplicateIntent);
						}
					} else {

						// Broadcast event indicating playlist is not loaded
	                    Intent broadcastIntent = new Intent();
	                    broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71448.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING
						// when the store failed without an exception.
						broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra(
								"com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
								path);
	                    sendBroadcast(broadcastIntent);
					}
				}

			} else if ("com.lorsalin.freeonline12.Audio71448.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				int filepathsResId;
				int titlesResId;
				int descriptionsResId;
				int trackTypesResId;

                /*
                 * Expand the current playlist with tracks from resource arrays.
                 */
				Playlist playlist = null;
				// Expansion builds on the current playlist. With none loaded, it ends in
				// ERROR_EXPANDING.
				Playlist defaultPlaylist = currentPlaylist;
				String playlistId = null;
				if (defaultPlaylist != null) {
					playlistId = defaultPlaylist.getId();
					// All four IDs must be supplied. The default 0 is not a valid resource ID, and
					// getStringArray would throw Resources.NotFoundException.
					filepathsResId = intent.getIntExtra(
							"com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesResId = intent.getIntExtra(
							"com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsResId = intent.getIntExtra(
							"com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesResId = intent.getIntExtra(
							"com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String path = intent.getStringExtra(
							"com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
					// A null path passes this test. savePlaylist then reports ERROR_SAVING without
					// writing.
					final boolean saveAfterExpanding =
								!"".equals(path)
								&& intent.getBooleanExtra(
							"com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							false);

					if (cancelled) {

                    /*
                     * Expand playlist was cancelled.
                     */
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, defaultPlaylist.getId());
						return;
					} else {

						if (defaultPlaylist != null) {

							// Get resources interface to load the resource string arrays
							Resources resources = getResources();
							if (resources != null) {
								expander = new PlaylistBuilder(defaultPlaylist.getId(), defaultPlaylist.getTitle());
								if (expander != null) {
									String[] filepaths = resources.getStringArray(filepathsResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									// Keeps the current playlist's ID, title, load mode,
									// play order, repeat mode and owner, then appends the resource
									// tracks.
									playlist = expander
											.setLoadMode(PlaylistLoadMode.AUTOMATIC)
											.setPlayOrder(defaultPlaylist.getPlayOrder())
											.setRepeatMode(defaultPlaylist.getRepeatMode())
											.setOwner(defaultPlaylist.getOwner())
											.addTracks(filepaths, titles, descriptions, trackTypes)
											.build();
								}
							}
						}
					}

					// Catches a cancel that arrived while building. expander may still hold a
					// builder from an earlier EXPAND when this run created none.
					if ((expander != null) && expander.isCancelled()) {

                    /*
                     * Expand playlist was cancelled.
                     */
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {

                    /*
                     * Expand playlist finished; check the result.
                     */
						if (playlist != null) {
							// EXPANDED is set before any save, so SAVING and then SAVED or
							// ERROR_SAVING may follow.
							setStatus(PlaylistStatus.EXPANDED);

							// Broadcast event indicating playlist has been expanded
							if (playlist != null) {
								Intent duplicateIntent = new Intent();
								duplicateIntent.setAction("com.lorsalin.freeonline12.Audio71448.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								duplicateIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// Store playlist as "current" playlist
								currentPlaylist = playlist;

								duplicateIntent.putExtra(
										"com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID",
										playlist.getId());
								sendBroadcast(duplicateIntent);
							}

							// Save the expanded playlist, if requested
							if (saveAfterExpanding) {
								savePlaylist(playlist, path);
							}

						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}

			} else if ("com.lorsalin.freeonline12.Audio71448.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again, or ERROR_SAVING when there is no current
				// playlist or no path.
				setStatus(PlaylistStatus.SAVING);
				String path = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, path);
			} else if ("com.lorsalin.freeonline12.Audio71448.PlaylistManager.action.CANCEL".equals(action)) {
				// Handled in onStartCommand
			}
		}
	}

	/**
	 * While status is SAVING, the store is left untouched. Otherwise a pending or running store is
	 * marked cancelled.
	 */
	@Override
	public void onDestroy() {

		// Ensure that both expand and load tasks are cancelled
		// when this service is destroyed.
		if ((status != PlaylistStatus.SAVING)
				&& (playlistFile != null)
				&& (playlistFile.isPending()
				|| playlistFile.isRunning())) {
			playlistFile.state = TaskState.CANCELLED;
		}

		if ((expander != null)
				&& (expander.isPending()
				|| expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Queries the shared preference to determine if the the task is
	 * currently expanding a playlist.
	 * @return true if an ACTION_EXPAND is in progress; false otherwise.
	 */
	static boolean isExpanding(ContextWrapper context) {
		// These read the persisted status: the last value written by any instance of this service,
		// still stored after the service ends.
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Queries the shared preference to determine if the the task is
	 * currently loading or expanding a playlist.
	 * @return true if an ACTION_LOAD or ACTION_EXPAND is in progress; false otherwise.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Queries the shared preference to determine if the the task is
	 * currently expanding or saving a playlist.
	 * @return true if an ACTION_SAVE or ACTION_EXPAND is in progress; false otherwise.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

}
