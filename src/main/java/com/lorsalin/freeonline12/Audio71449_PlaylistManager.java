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
 * onStartCommand runs on the main thread, while onHandleIntent handles one queued intent at a time
 * on a worker thread. The volatile fields and the CANCEL handling in onStartCommand follow from
 * that split.
 */
public class Audio71449_PlaylistManager extends IntentService {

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
	 * Static, so one playlist is shared by all instances of this class. Audio71448_PlaylistManager
	 * holds a separate one.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	// Specify preference file
	private final static String PREF_FILE_NAME = "com.lorsalin.freeonline12.Audio71449.PlaylistManager";
	/**
	 * Holds a PlaylistStatus constant name. The preference file is specific to this class, apart
	 * from the Audio71448 service's file.
	 */
	private final static String PREF_STATUS = "STATUS";

	/**
	 * UNKNOWN when nothing has been written yet. valueOf throws IllegalArgumentException for a
	 * stored name that matches no constant, so a renamed PlaylistStatus constant breaks values
	 * already saved.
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
	 * Persisted with the synchronous commit(), so the static is* queries see it once this returns.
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
	 * The status name is always included. Filename and playlist ID are added only when non-null.
	 * The extra keys are the same as the Audio71448 service's, so only the action identifies the
	 * sender.
	 */
	private void broadcastError(String requestedFile, String currentPlaylistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71449.PlaylistManager.broadcast.ERROR");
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

	public Audio71449_PlaylistManager() {
		super("Audio71449_PlaylistManager");
    }


	/**
	 * Returns a playlist only when the file was read and is fresh. Otherwise status is NOT_FOUND,
	 * ERROR_LOADING or STALE, or stays LOADING if the store reports cancelled or failed without an
	 * exception.
	 */
	private Playlist loadPlaylist(String path, long maxAgeMillisec) {

		Playlist playlist = null;

		// Read the file and check its age against the maximum age
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				// Sampled before the read, so reading time is not counted as file age.
				// lastModified must be epoch milliseconds to compare with currentTimeMillis.
				long now = System.currentTimeMillis();
				playlistFile.load(this, path);
				if (!playlistFile.isCancelled()
						&& !playlistFile.isFailed()) {
					long fileAge = now - playlistFile.timestamp;
					// A limit of 0 or less turns the check off. A modified time in the future
					// gives a negative age and counts as stale. With the default 86400000, a file
					// modified 30 hours earlier has age 108000000 and is rejected.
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
	 * No playlist, or a null or empty path, gives ERROR_SAVING and an error broadcast with the
	 * path. Otherwise playlistFile becomes the store used for writing.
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
				duplicateIntent.setAction("com.lorsalin.freeonline12.Audio71449.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
			if ("com.lorsalin.freeonline12.Audio71449.PlaylistManager.action.CANCEL".equals(action)) {

				// Stays true for the rest of this instance.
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

		// IntentService queues every intent, CANCEL included, so this call must remain.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			if ("com.lorsalin.freeonline12.Audio71449.PlaylistManager.action.LOAD".equals(action)) {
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
					// Tested after the load because CANCEL may arrive from the main thread
					// mid-read. A cancel overrides any playlist that was read.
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
							// currentPlaylist is assigned before sendBroadcast, so receivers see
							// the new playlist through getCurrentPlaylist.
							Intent duplicateIntent = new Intent();
							duplicateIntent.setAction("com.lorsalin.freeonline12.Audio71449.PlaylistManager.broadcast.PLAYLIST_LOADED");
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
	                    broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71449.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Gives the reason: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the
						// store failed without throwing.
						broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra(
								"com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
								path);
	                    sendBroadcast(broadcastIntent);
					}
				}

			} else if ("com.lorsalin.freeonline12.Audio71449.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				int filepathsResId;
				int titlesResId;
				int descriptionsResId;
				int trackTypesResId;

                /*
                 * Expand the current playlist with tracks from resource arrays.
                 */
				Playlist playlist = null;
				// Tracks are added to the current playlist. If none is loaded, the result is
				// ERROR_EXPANDING.
				Playlist defaultPlaylist = currentPlaylist;
				String playlistId = null;
				if (defaultPlaylist != null) {
					playlistId = defaultPlaylist.getId();
					// Every resource ID extra is required. The default 0 is not a valid ID, and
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
					// A null path is allowed through here. savePlaylist then fails with
					// ERROR_SAVING.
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
									// The result keeps the ID, title, load mode, play order,
									// repeat mode and owner of the current playlist, plus the
									// resource tracks.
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

					// Detects a cancel that came in during building. expander can be a builder
					// left from an earlier EXPAND when none was made this run.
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
							// Set before the optional save, after which status moves to SAVING and
							// then SAVED or ERROR_SAVING.
							setStatus(PlaylistStatus.EXPANDED);

							// Broadcast event indicating playlist has been expanded
							if (playlist != null) {
								Intent duplicateIntent = new Intent();
								duplicateIntent.setAction("com.lorsalin.freeonline12.Audio71449.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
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

			} else if ("com.lorsalin.freeonline12.Audio71449.PlaylistManager.action.SAVE".equals(action)) {
				// Overwritten by savePlaylist with SAVING again, or ERROR_SAVING when there is no
				// current playlist or no path.
				setStatus(PlaylistStatus.SAVING);
				String path = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, path);
			} else if ("com.lorsalin.freeonline12.Audio71449.PlaylistManager.action.CANCEL".equals(action)) {
				// Handled in onStartCommand
			}
		}
	}

	/**
	 * A store is not cancelled while status is SAVING. A pending or running store is otherwise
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
		// Reads the persisted status, which remains the last value written by this service even
		// after it has stopped.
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
