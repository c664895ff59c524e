/*
 * Handles playlist load, expand and save requests in sequence on an IntentService worker thread,
 * and answers each with a broadcast built from the constants declared here. Loading reads a stored
 * playlist, rejects it if it is older than a maximum age, and publishes it in the static
 * currPlaylist. Expanding requires that current playlist, set by a load or setCurrentPlaylist; it
 * rebuilds it with tracks from string-array resources and may save the result. Saving writes
 * currPlaylist to a file. Every step records a PlaylistStatus both in a field and in shared
 * preferences for the static helpers, while a cancel intent processed on the main thread sets
 * volatile flags that the worker checks after each long step.
 */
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
 * Loads, expands or saves a Playlist one request at a time on the
 * service's worker thread. Broadcasts "intents" back to registered
 * receivers.
 */
public class Audio71394_PlaylistManager extends IntentService {

	/**
	 * Outgoing broadcast actions; error and not-loaded broadcasts add EXTRA_STATUS holding the
	 * PlaylistStatus name so receivers know the cause.
	 */
	public static final String BROADCAST_ACTION_ERROR = "com.lorsalin.freeonline12.Audio71394.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.lorsalin.freeonline12.Audio71394.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.lorsalin.freeonline12.Audio71394.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.lorsalin.freeonline12.Audio71394.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public final static String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.lorsalin.freeonline12.Audio71394.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Request actions; CANCEL is acted on in onStartCommand when delivered, not after queued
	 * requests finish.
	 */
	private static final String ACTION_PREFIX = "com.lorsalin.freeonline12.Audio71394.PlaylistManager.action";
	public static final String ACTION_CANCEL = ACTION_PREFIX + ".CANCEL";
	public static final String ACTION_EXPAND = ACTION_PREFIX + ".EXPAND";
	public static final String ACTION_LOAD = ACTION_PREFIX + ".LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + ".SAVE";

	/**
	 * Keys for extras read from requests and put into broadcasts.
	 */
	private static final String EXTRA_PREFIX = "com.lorsalin.freeonline12.PlaylistManager.extra";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ ".DESCRIPTIONS_RES_ID";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
			+ ".FILES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ ".MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
			+ ".PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ ".SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ ".TITLES_RES_ID";

	/**
	 * Preferences file and key where setStatus stores the last PlaylistStatus name for readStatus.
	 */
	private static final String SHARED_PREFS_FILE = "com.lorsalin.freeonline12.Audio71394.PlaylistManager";
	private static final String SP_STATUS = "STATUS";

	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * The current playlist.
	 */
	private static Playlist currPlaylist;

	/**
	 * If the user has clicked on a Cancel button of some sort, we will disregard
	 * the result of the current opening.
	 */
	private volatile boolean cancelled;

	/**
	 * Volatile because the worker thread writes them while onStartCommand on the main thread reads
	 * or cancels them; each holds the most recent builder, store or status.
	 */
	private volatile PlaylistBuilder expander;
	private volatile PlaylistStore store;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * IntentService gives its worker thread this name.
	 */
	public Audio71394_PlaylistManager() {
		super("Audio71394_PlaylistManager");
	}

	/**
	 * @return the currently loaded/expanded playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currPlaylist;
	}

	/**
	 * Loads a new copy of the playlist from the file specified.  If
	 * it can't be loaded, the status is set accordingly.
	 * @param filename the file to read the playlist from
	 * @param maxAgeMillis the maximum accepted age; zero or less accepts any age
	 * @return the playlist, or null if it was not loaded or is stale
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		
		/* Store the start time so we can calculate the playlist's age to
		 * compare against the max allowable age. */
		store = new PlaylistStore();
		try {
		    // Age is measured from when loading began, so the time spent reading the file is not
		    // counted.
		    long startMillis = System.currentTimeMillis();
			store.load(this, filename);
			// A cancelled or failed store leaves the status at LOADING; onHandleIntent then
			// reports a cancellation or sends the not-loaded broadcast.
			if (store.isCancelled() || store.isFailed())	{
				playlist = null;  // no longer necessary to display/hold
			
			} else {
				/* Age of the stored playlist when loading started */
				long ageMillis = startMillis - store.timestamp;
			    
				// If zero on maxAgeMillis, skip age comparison
				if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
					// Example: with maxAgeMillis 86400000 and a timestamp 25 hours before the
					// start, ageMillis 90000000 exceeds the limit, giving STALE; 2 hours (7200000)
					// gives FRESH. A timestamp after the start gives a negative age, which is also
					// STALE.
					playlist = null;  // no longer necessary to display/hold
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = store.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
		
		} catch (FileNotFoundException e) {
			// Catching the subclass FileNotFoundException before IOException is required; the
			// reverse order does not compile.
			setStatus(PlaylistStatus.NOT_FOUND);
		
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}
	
	/**
	 * Static so any component can read the persisted status; it returns UNKNOWN if nothing has
	 * been stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				SHARED_PREFS_FILE,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(SP_STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(SP_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return status;
	}

	/**
	 * Sets the shared playlist that ACTION_EXPAND and ACTION_SAVE use; being static, it is visible
	 * to every instance in the process.
	 */
	static void setCurrentPlaylist(Playlist currPlaylist) {
		Audio71394_PlaylistManager.currPlaylist = currPlaylist;
	}
	
	/**
	 * Saves new copy of the playlist.  The status is set accordingly.
	 * @param playlist the playlist to save
	 * @param filename the file to write to
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null or empty filename, or an IOException from save all fall through
		// to the ERROR_SAVING broadcast at the end.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Keeping the store in the field lets onStartCommand cancel this save.
			this.store = new PlaylistStore(playlist);
			try {
				this.store.save(this, filename);
				// A cancel during save is reported as ERROR_SAVING rather than as a distinct
				// cancelled status.
				if (this.store.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
					return;
				}
				setStatus(PlaylistStatus.SAVED);  // save state in shared preferences
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(broadcastIntent);
				return;
			} catch (IOException ioe){
				ioe.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Sets the current status and also persists it to shared preferences
	 * so it can be easily checked for by future calling components that
	 * restart.
	 * @param newStatus the status to set
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// Set first because broadcastError reads the field to fill EXTRA_STATUS.
		this.status = newStatus;

		SharedPreferences prefs = getSharedPreferences(
				SHARED_PREFS_FILE,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(SP_STATUS, newStatus.name());
				// commit writes synchronously, so readStatus elsewhere sees the value as soon as
				// this returns.
				editor.commit();
			}
		}
	}
	
	/**
	 * EXTRA_STATUS comes from the status field, so callers set the status first; the filename and
	 * id are attached only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);
	}
    
	/**
	 * Checks the status persisted in shared preferences.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {		
		// All three helpers test the same persisted value, so EXPANDING makes each of them return
		// true.
		return PlaylistStatus.EXPANDING == readStatus(contextWrapper);
	}
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {		
		PlaylistStatus status = readStatus(contextWrapper);
		return (PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status);
	}
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {		
		PlaylistStatus status = readStatus(contextWrapper);
		return (PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A saving store is allowed to finish; any other pending or running store, and any pending
		// or running builder, is cancelled when the service is destroyed.
		if (status != PlaylistStatus.SAVING && store != null) {
			if (store.isPending() || store.isRunning()) {
				store.state = TaskState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread, handling intents one by one in arrival order, so requests to
		// this service never run concurrently.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default maximum age is 86400000 ms, which is 24*60*60*1000 or one day; zero
				// or less disables the age check.
				long timeoutMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L /* one day */);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				/* Loading */
				Playlist playlist = loadPlaylist(filename, timeoutMillis);
				// A cancel may arrive on the main thread while store.load runs, so it is checked
				// only after the load; expander can hold a builder left from an earlier expand.
				if (cancelled || (store != null && store.isCancelled()) ||
						(expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null) {
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The playlist is published before the broadcast so that receivers calling
						// getCurrentPlaylist get it.
						currPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
			        Intent broadcastIntent = new Intent();
			        broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
			        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			        // The status gives the reason, for example STALE, NOT_FOUND, ERROR_LOADING, or
			        // still LOADING when the store failed without throwing.
			        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
			        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			        sendBroadcast(broadcastIntent);
				}
	
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currPlaylist;
				String playlistId = null;
				// An expand with no current playlist fails with ERROR_EXPANDING and carries no
				// filename or id.
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				} else {
					playlistId = playlist.getId();
				}
				// Ids of string arrays that are read and handed together to addTracks.
				int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				boolean saveAfterExpanding = false;
				// An empty filename disables saving; a null filename still reads the flag, and
				// savePlaylist then fails with ERROR_SAVING.
				if (!"".equals(filename)) {
					saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
							false);
				}
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.getId());
					playlist = null;
				} else if (playlist != null) {
					Resources resources = getResources();
					if (resources != null) {
						// The id and title come from the current playlist, and the chain copies
						// its play order, repeat mode and owner; only the tracks come from the
						// resources.
						this.expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
						if (this.expander != null) {
							String[] files = resources.getStringArray(filesResourceId);
							String[] titles = resources.getStringArray(titlesResourceId);
							String[] descriptions = resources.getStringArray(descriptionsResourceId);
							String[] trackTypes = resources.getStringArray(trackTypesResourceId);
							playlist = expander.setLoadMode(PlaylistLoadMode.AUTOMATIC)
								.setPlayOrder(playlist.getPlayOrder())
								.setRepeatMode(playlist.getRepeatMode())
								.setOwner(playlist.getOwner())
								.addTracks(files, titles, descriptions, trackTypes)
								.build();
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
				}
				// Checking the status first avoids a second broadcast for a cancel already
				// reported before building.
				if (status == PlaylistStatus.CANCELLED_EXPANDING) {
					// Cancelled before building; already reported above.
				} else if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				} else {
					setStatus(PlaylistStatus.EXPANDED);
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist becomes the shared current one before receivers
						// are notified.
						currPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
						sendBroadcast(broadcastIntent);
					}
					// The save happens after the EXPANDED broadcast, so a failed save does not
					// hide a successful expansion.
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				}				
				
			} else if (ACTION_SAVE.equals(action)) {
				// Saves the current playlist, whichever of load, expand or setCurrentPlaylist last
				// set it.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currPlaylist, filename);
				
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Called on the main thread for each delivered intent before it is queued, so a cancel
		// applies immediately instead of waiting behind the current request; the intent is still
		// forwarded to super and later reaches the empty CANCEL branch.
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (this.store != null) {
					this.store.state = TaskState.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				// stopSelf requests that the system stop the service, which triggers onDestroy.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
