package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} that loads, expands and saves {@link Playlist}
 * objects on a separate handler thread, and reports the results by broadcast.
 */
public class Audio71433_PlaylistManager extends IntentService {

	/**
	 * The status of the {@link Playlist} manager.
	 */
	private volatile PlaylistStatus status;

	/**
	 * Is the {@link Playlist} loading or expansion cancelled?
	 */
	private volatile boolean cancelled;

	/**
	 * Current {@link Playlist} object.
	 */
	private static Playlist currentPlaylist;

	/**
	 * {@link PlaylistStore} used to load/save saved playlists.
	 */
	private volatile PlaylistStore playlistStore;
	/**
	 * {@link PlaylistBuilder} used to expand Playlist objects.
	 */
	private volatile PlaylistBuilder expander;

	/**
	 * Broadcast action: a {@link Playlist} could not be processed.
	 */
	private static final String ACTION_ERROR = "com.lorsalin.freeonline12."
			+ "Audio71433.PlaylistManager.broadcast.ERROR";

	/**
	 * Intent filter action string to expand a {@link Playlist}.
	 */
	private static final String ACTION_EXPAND = "com.lorsalin.freeonline12."
			+ "Audio71433.PlaylistManager.action.EXPAND";

	/**
	 * Intent filter action string to load a {@link Playlist}.
	 */
	private static final String ACTION_LOAD = "com.lorsalin.freeonline12."
			+ "Audio71433.PlaylistManager.action.LOAD";

	/**
	 * Intent filter action string to save a {@link Playlist}.
	 */
	private static final String ACTION_SAVE = "com.lorsalin.freeonline12."
			+ "Audio71433.PlaylistManager.action.SAVE";

	/**
	 * Intent extra: Resource ID of a list of file names in the XML resources.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.lorsalin.freeonline12.PlaylistManager"
			+ ".extra.FILES_RES_ID";

	/**
	 * Intent extra: Fully qualified name of a .playlist file.
	 */
	public static final String EXTRA_FILENAME = "com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME";
	/**
	 * Intent extra: A Playlist's persistent Id.
	 */
	public static final String EXTRA_PLAYLIST_ID = "com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Intent extra: Maximum age of a {@link Playlist}, in milli-seconds.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.lorsalin.freeonline12."
			+ "PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Intent extra: Resource ID of a list of track descriptions.
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/**
	 * Intent extra: Playlist processing status.
	 */
	public static final String EXTRA_STATUS = "com.lorsalin.freeonline12.PlaylistManager.extra.STATUS";
	/**
	 * Intent extra: Resource ID of a list of track titles.
	 */
	public static final String EXTRA_TITLES_RES_ID = "com.lorsalin.freeonline12."
			+ "PlaylistManager.extra.TITLES_RES_ID";

	/**
	 * Intent filter action string to cancel a {@link Playlist}.
	 */
	public static final String ACTION_CANCEL = "com.lorsalin.freeonline12.Audio71433"
			+ ".PlaylistManager.action.CANCEL";

	/**
	 * Intent filter action string to indicate that a {@link Playlist} was
	 * successfully expanded.
	 */
	private static final String ACTION_EXPANDED = "com.lorsalin.freeonline12."
			+ "Audio71433.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/**
	 * Intent filter action string to indicate that a {@link Playlist} was
	 * successfully loaded.
	 */
	private static final String ACTION_LOADED = "com.lorsalin.freeonline12."
			+ "Audio71433.PlaylistManager.broadcast.PLAYLIST_LOADED";

	/**
	 * Intent filter action string to indicate that a {@link Playlist} was not
	 * loaded.
	 */
	private static final String ACTION_NOT_LOADED = "com.lorsalin.freeonline12."
			+ "Audio71433.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Intent filter action string to indicate that a {@link Playlist} was
	 * saved.
	 */
	private static final String ACTION_SAVED = "com.lorsalin.freeonline12."
			+ "Audio71433.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * SharedPreferences id string.
	 */
	private static final String PREFERENCES_ID = "com.lorsalin.freeonline12."
			+ "Audio71433.PlaylistManager";

	/**
	 * Intent extra: Whether to save the {@link Playlist} after expanding it.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.lorsalin.freeonline12.PlaylistManager"
			+ ".extra.SAVE_AFTER_EXPANDING";

	/**
	 * SharedPreferences key: status of the Playlist Manager
	 */
	private static final String KEY_PLAYLIST_STATUS = "STATUS";

	/**
	 * Intent extra: Resource ID of a list of track types.
	 */
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.lorsalin.freeonline12.PlaylistManager"
			+ ".extra.TRACK_TYPES_RES_ID";

	/**
	 * Get the most recently created Playlist object.
	 * 
	 * @return a {@link Playlist} object, or <code>null</code> if none was
	 *         set.
	 */
	static Playlist getPlaylist() {
		// The static field is shared by every caller in the process and is not tied to one service
		// instance.
		return currentPlaylist;
	}

	/**
	 * Use a PlaylistStore object to attempt to load a Playlist from a file.
	 * 
	 * @param filename
	 *            Fully qualified name of a file, eg
	 *            <code>"dir/file.playlist"</code>
	 * @param maxAgeInMilliseconds
	 *            Maximum age of a {@link Playlist}, in milli-seconds.
	 * @return a {@link Playlist} object, or <code>null</code> if it was not
	 *         found, stale, cancelled, or an {@link IOException} was thrown.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {
		long modifiedLast;
		boolean isFresh;
		// Create a PlaylistStore object to load a Playlist from stored
		// serialized data.
		playlistStore = new PlaylistStore();
		if (playlistStore == null) {
			return null;
		}
		// Attempt to load the Playlist object.
		Playlist playlist = null;
		try {
			// The clock is read before load(), so the time spent loading does not count toward the
			// age.
			long currentTimeMillis = System.currentTimeMillis();
			playlistStore.load(this, filename);
			// Verify that the PlaylistStore object was not cancelled.
			if (playlistStore.isCancelled() || playlistStore.isFailed()) {
				// Returns without setting a status, so a store that failed without throwing is
				// reported by the caller with the status still LOADING.
				return null;
			}
			// The Playlist is found. Check its age. It is considered stale if it
			// is older than the maximum age.
			modifiedLast = playlistStore.timestamp;
			isFresh = true;
			long age = currentTimeMillis - modifiedLast;
			// A maximum age of zero or less turns the freshness check off. With the default of
			// 86,400,000 ms, a file last modified 90,000,000 ms before the request is stale. A
			// negative age, meaning a modification time later than now, is also treated as stale.
			if (maxAgeInMilliseconds > 0) {
				if (age < 0 || age > maxAgeInMilliseconds) {
					isFresh = false;
					setStatus(PlaylistStatus.STALE);
				}
			}
			// A stale file is never read. The playlist stays null and the status stays STALE,
			// which the caller sends in its NOT_LOADED broadcast.
			if (isFresh) {
				// Read the serialized Playlist object.
				playlist = playlistStore.getPlaylist(this);
				// FRESH is set only after read() returns; if read() throws, the status becomes
				// ERROR_LOADING instead.
				setStatus(PlaylistStatus.FRESH);

			}
		} catch (FileNotFoundException e) {
			// Could not find PlaylistStore file.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			// The PlaylistStore object exists, but could not read the file.
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * Read the stored status of the playlist manager as a
	 * {@link PlaylistStatus} enum value.
	 * 
	 * @param contextWrapper
	 *            a ContextWrapper.
	 * @return a {@link PlaylistStatus} enum value.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		// Read the current status of the playlist manager.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// PREFERENCES_ID names this class's own preferences file, so its status is kept apart from
		// managers that use a different ID.
		SharedPreferences preferences = contextWrapper.getSharedPreferences(
				PREFERENCES_ID, MODE_PRIVATE);
		if (preferences != null) {
			if (preferences.contains(KEY_PLAYLIST_STATUS)) {
				// valueOf throws IllegalArgumentException for a stored name that is not a
				// PlaylistStatus constant, so stored values must match the enum names exactly.
				status = PlaylistStatus.valueOf(preferences.getString(
						KEY_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * Set the Playlist object created by the last processing request.
	 * 
	 * @param playlist
	 *            A {@link Playlist} object, possibly <code>null</code>.
	 */
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Use a {@link PlaylistStore} object to attempt to save a {@link Playlist}
	 * to a file.
	 * 
	 * @param playlist
	 *            A Playlist object.
	 * @param filename
	 *            Fully qualified name of a file, eg "dir/file.playlist"
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, gives ERROR_SAVING without creating a
		// PlaylistStore.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// Create a PlaylistStore object to save a Playlist as serialized data.
		setStatus(PlaylistStatus.SAVING);
		playlistStore = new PlaylistStore(playlist);
		if (playlistStore == null) {
			return;
		}
		// Attempt to save the Playlist object.
		try {
			playlistStore.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			Intent intent = new Intent();
			intent.setAction(ACTION_SAVED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(intent);
		} catch (IOException e) {
			// The PlaylistStore object exists, but could not write the file.
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		return;
	}

	/**
	 * Store the playlist manager's status in the app's
	 * {@link SharedPreferences}.
	 * 
	 * @param status
	 *            a {@link PlaylistStatus} value.
	 */
	private void setStatus(PlaylistStatus status) {
		// The volatile field is also read on the main thread by onDestroy.
		this.status = status;
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_ID,
				MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(KEY_PLAYLIST_STATUS, status.name());
				// commit() writes before returning, so readStatus sees the new value as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts an error message with an {@link Intent} whose action is
	 * {@value #ACTION_ERROR}.
	 * 
	 * @param filename
	 *            a filename, possibly <code>null</code>. If not null, it is
	 *            used to add an {@link #EXTRA_FILENAME} extra to the
	 *            {@link Intent}.
	 * @param playlistId
	 *            a {@link Playlist} ID string, possibly <code>null</code>. If
	 *            not null, it is used to add an {@link #EXTRA_PLAYLIST_ID}
	 *            extra to the {@link Intent}.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends whatever setStatus stored last, so every caller sets the failure status first.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * Is the playlist manager expanding the {@link Playlist}?
	 * 
	 * @param contextWrapper
	 *            Calling context.
	 * @return <code>true</code> if the playlist manager is expanding the
	 *         {@link Playlist}.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		// These checks read the persisted status, so they need no running service instance.
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Is the playlist manager loading or expanding the {@link Playlist}?
	 * 
	 * @param contextWrapper
	 *            Calling context.
	 * @return <code>true</code> if the playlist manager is loading or
	 *         expanding the {@link Playlist}.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Is the playlist manager saving or expanding the {@link Playlist}?
	 * 
	 * @param contextWrapper
	 *            Calling context.
	 * @return <code>true</code> if the playlist manager is saving or
	 *         expanding the {@link Playlist}.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Creates the service with its worker thread name.
	 */
	public Audio71433_PlaylistManager() {
		super("Audio71433_PlaylistManager");
		// Starts as UNKNOWN so that onDestroy has a non-null status to compare when no request was
		// handled.
		status = PlaylistStatus.UNKNOWN;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The status can be SAVING, when the PlaylistManager
		// saves a copy of the completed Playlist
		// to a file. So only cancel the PlaylistStore object
		// when the status is not SAVING.
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null) {
				if (playlistStore.isRunning() || playlistStore.isPending()) {
					playlistStore.state = TaskState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Handles a load, expand or save request on the worker thread.
	 * 
	 * @param intent
	 *            The request, possibly <code>null</code>.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist;
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. The product is
				// below the int limit of 2,147,483,647, so it does not overflow before the cast.
				long maxAgeInMilliseconds = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, (long) (1000 * 60 * 60 * 24));
				// A missing or empty filename is rejected before any PlaylistStore is created. If
				// the filename is null, the ERROR broadcast has no filename extra.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// Attempt to load the Playlist object.
					playlist = loadPlaylist(filename, maxAgeInMilliseconds);
					// Handle a cancelled loading request.
					if (cancelled
							|| (playlistStore != null && playlistStore.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						// Reached when a CANCEL intent arrived through onStartCommand while load()
						// was running on the worker thread. Cancellation is checked before the
						// result, so a cancelled request sends ERROR even if a playlist was read.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					// Broadcast the Playlist object.
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						if (playlist != null) {
							broadcastIntent.setAction(ACTION_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is static and is set before the broadcast, so
							// receivers that call getPlaylist() on LOADED find the new playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// The Playlist object could not be loaded.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// EXTRA_STATUS tells receivers why nothing was loaded: STALE, NOT_FOUND,
						// ERROR_LOADING, or LOADING when the store failed without throwing.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				playlist = null;
				String playlistId;
				// Expansion works on the playlist left by a previous load, expansion or
				// setPlaylist call. If there is none, ERROR_EXPANDING is broadcast with no extras.
				Playlist playlistProxy = getPlaylist();
				if (playlistProxy != null) {
					playlistId = playlistProxy.getId();
					// Resource IDs of the arrays that define the tracks.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent
							.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfter = false;
					// Only an empty filename switches saving off here. A null filename keeps the
					// extra's value, and savePlaylist then reports ERROR_SAVING.
					if ("".equals(filename)) {
						saveAfter = false;
					} else {
						saveAfter = intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					// The flag is checked only once before building. A cancel that arrives during
					// the build is caught through expander.isCancelled() below.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistProxy.getId());
						return;
					} else if (playlistProxy != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The builder is stored in the volatile field before building, so
							// onStartCommand and onDestroy on the main thread can cancel it.
							expander = new PlaylistBuilder(
									playlistProxy.getId(),
									playlistProxy.getTitle());
							if (expander != null) {
								// Each resource ID extra must name an existing string array; an
								// extra that was not sent reads as 0.
								String[] files = resources
										.getStringArray(filesResId);
								String[] titles = resources
										.getStringArray(titlesResId);
								String[] descriptions = resources
										.getStringArray(descriptionsResId);
								String[] trackTypes = resources
										.getStringArray(trackTypesResId);
								playlist = expander.setLoadMode(
										PlaylistLoadMode.AUTOMATIC)
										.setPlayOrder(
												playlistProxy.getPlayOrder())
										.setRepeatMode(playlistProxy.getRepeatMode())
										.setOwner(playlistProxy.getOwner())
										.addTracks(files, titles,
												descriptions, trackTypes)
										.build();
							}
						}
					}
					// Cancellation wins over a built playlist, so a playlist finished after a
					// cancel is neither published nor saved.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
									playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						// If the EXTRA_SAVE_AFTER_EXPANDING extra was set true,
						// then save the expanded Playlist to a file whose path
						// is the value of the EXTRA_FILENAME extra.
						if (saveAfter) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves the static current playlist. If none is set, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(getPlaylist(), filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Cancel is handled here because onStartCommand runs on the main thread.
			// onHandleIntent would see the CANCEL intent only after the running request finishes.
			if (ACTION_CANCEL.equals(intent.getAction())) {
				// Nothing in this class resets the flag. Once set, it applies to every later load
				// or expand request handled by this instance.
				cancelled = true;
				if (status != PlaylistStatus.SAVING && playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf() leads to onDestroy, which also cancels a store or builder that is
				// still working, unless a save is running.
				stopSelf();
			}
		}
		// The CANCEL intent is still passed on, so it is also queued for onHandleIntent, where it
		// does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

}
