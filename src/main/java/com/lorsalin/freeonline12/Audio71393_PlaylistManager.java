/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome as a broadcast using the action and extra constants declared here. A
 * load reads a stored playlist, drops it if it is older than a maximum age, and publishes it in
 * the static currPlaylist. An expand needs that current playlist first, from a load or
 * setCurrentPlaylist; it rebuilds the playlist with tracks from string-array resources and may
 * then save it. A save writes currPlaylist to a file. Each step records a PlaylistStatus in the
 * instance field and in shared preferences for the static helpers, and a cancel intent handled on
 * the main thread sets volatile flags that the worker checks after each long step.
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
public class Audio71393_PlaylistManager extends IntentService {

	/**
	 * Broadcasts sent back to receivers; the error and not-loaded broadcasts also carry
	 * EXTRA_STATUS with the PlaylistStatus name, so receivers can tell why.
	 */
	public static final String BROADCAST_ACTION_ERROR = "com.lorsalin.freeonline12.Audio71393.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.lorsalin.freeonline12.Audio71393.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.lorsalin.freeonline12.Audio71393.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.lorsalin.freeonline12.Audio71393.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public final static String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.lorsalin.freeonline12.Audio71393.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Request actions; CANCEL takes effect in onStartCommand as soon as it is delivered, rather
	 * than after earlier queued requests finish.
	 */
	private static final String ACTION_PREFIX = "com.lorsalin.freeonline12.Audio71393.PlaylistManager.action";
	public static final String ACTION_CANCEL = ACTION_PREFIX + ".CANCEL";
	public static final String ACTION_EXPAND = ACTION_PREFIX + ".EXPAND";
	public static final String ACTION_LOAD = ACTION_PREFIX + ".LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + ".SAVE";

	/**
	 * Keys for extras read from request intents and written into the outgoing broadcasts.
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
	 * Preferences file and key holding the name of the last PlaylistStatus written by setStatus
	 * and read by readStatus.
	 */
	private static final String SHARED_PREFS_FILE = "com.lorsalin.freeonline12.Audio71393.PlaylistManager";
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
	 * Written on the worker thread and read or cancelled from onStartCommand on the main thread,
	 * hence volatile; each holds the latest builder, store or status of this instance.
	 */
	private volatile PlaylistBuilder expander;
	private volatile PlaylistStore store;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Audio71393_PlaylistManager() {
		super("Audio71393_PlaylistManager");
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
		    // The start time, not the end time, is the reference, so the time spent reading the
		    // file does not count toward the age.
		    long startMillis = System.currentTimeMillis();
			store.load(this, filename);
			// A cancelled or failed store leaves the status at LOADING, as set by the caller, and
			// onHandleIntent then reports a cancellation or a not-loaded broadcast.
			if (store.isCancelled() || store.isFailed())	{
				playlist = null;  // no longer necessary to display/hold
			
			} else {
				/* Age of the stored playlist when loading started */
				long ageMillis = startMillis - store.timestamp;
			    
				// If zero on maxAgeMillis, skip age comparison
				if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
					// Example: with maxAgeMillis 86400000 (one day) and a store timestamp 25 hours
					// before the start, ageMillis is 90000000, which is above the limit, so the
					// result is STALE; 2 hours gives 7200000 and FRESH. A negative age, from a
					// timestamp later than the start, is also STALE.
					playlist = null;  // no longer necessary to display/hold
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = store.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
		
		} catch (FileNotFoundException e) {
			// FileNotFoundException must be caught before IOException because it is a subclass;
			// the other order would not compile.
			setStatus(PlaylistStatus.NOT_FOUND);
		
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}
	
	/**
	 * Lets any component read the persisted status, so callers outside this service can see where
	 * the last request stopped; if nothing is stored it returns UNKNOWN.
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
	 * Seeds the playlist that ACTION_EXPAND and ACTION_SAVE act on; the field is static, so the
	 * value is shared process-wide across service instances.
	 */
	static void setCurrentPlaylist(Playlist currPlaylist) {
		Audio71393_PlaylistManager.currPlaylist = currPlaylist;
	}
	
	/**
	 * Saves new copy of the playlist.  The status is set accordingly.
	 * @param playlist the playlist to save
	 * @param filename the file to write to
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null or empty filename, or an IOException from save all end at the
		// ERROR_SAVING broadcast at the bottom.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Storing the new store in the field lets onStartCommand mark this save cancelled.
			this.store = new PlaylistStore(playlist);
			try {
				this.store.save(this, filename);
				// A cancel that arrives during save is reported as ERROR_SAVING, not as a separate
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
		// The field is updated first because broadcastError reads it and must send this value.
		this.status = newStatus;

		SharedPreferences prefs = getSharedPreferences(
				SHARED_PREFS_FILE,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(SP_STATUS, newStatus.name());
				// commit writes synchronously, so once setStatus returns, a readStatus call from
				// elsewhere sees the new value.
				editor.commit();
			}
		}
	}
	
	/**
	 * Callers must set status before calling, since EXTRA_STATUS is taken from the field; the
	 * filename and playlist id are added only when they are non-null.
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
		// These helpers compare the single persisted value, so EXPANDING satisfies all three
		// checks.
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
		// A store that is saving is left to finish; otherwise a pending or running store or
		// builder is cancelled so its result is dropped when the service goes away.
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
		// Runs on the worker thread, one intent at a time in arrival order, so loads, expands and
		// saves never overlap within this service.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, the maximum age is 86400000 ms (24*60*60*1000, one day); a
				// value of zero or less turns off the age check in loadPlaylist.
				long timeoutMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L /* one day */);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				/* Loading */
				Playlist playlist = loadPlaylist(filename, timeoutMillis);
				// Checked after the load returns because a cancel can arrive on the main thread
				// while store.load runs; expander may still hold a builder from an earlier expand
				// on this instance.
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
						// The loaded playlist becomes the shared current one before receivers are
						// told, so a receiver calling getCurrentPlaylist sees it.
						currPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
			        Intent broadcastIntent = new Intent();
			        broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
			        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			        // The status here explains the miss, for example STALE, NOT_FOUND,
			        // ERROR_LOADING, or still LOADING when the store failed without throwing.
			        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
			        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			        sendBroadcast(broadcastIntent);
				}
	
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currPlaylist;
				String playlistId = null;
				// Without a current playlist there is nothing to rebuild, so ERROR_EXPANDING is
				// reported with no filename or id.
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				} else {
					playlistId = playlist.getId();
				}
				// The four ids name string arrays that are read and passed together to addTracks.
				int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				boolean saveAfterExpanding = false;
				// An empty filename turns saving off; a null filename still reads the flag, and
				// savePlaylist then reports ERROR_SAVING.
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
						// The builder keeps the current playlist's id and title, and the chain
						// copies its play order, repeat mode and owner, so only the tracks come
						// from the resources.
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
				// Testing the status first stops a cancel seen before building from being
				// broadcast a second time.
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
						// The expanded playlist replaces the shared current one before the
						// broadcast goes out.
						currPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
						sendBroadcast(broadcastIntent);
					}
					// Saving runs after the EXPANDED broadcast, so receivers hear of the expansion
					// even if the save then fails.
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				}				
				
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever playlist is current, whether it came from a load, an expand or
				// setCurrentPlaylist.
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
		// Runs on the main thread as each intent is delivered and before it is queued, so a cancel
		// acts at once instead of waiting behind the running request; the intent still goes to
		// super and later reaches the empty CANCEL branch.
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (this.store != null) {
					this.store.state = TaskState.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				// stopSelf asks the system to stop the service, which leads to onDestroy.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
