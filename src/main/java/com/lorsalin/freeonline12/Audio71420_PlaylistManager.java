package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles LOAD, EXPAND, SAVE and CANCEL intents one at a time on the IntentService worker thread.
 * It reports results by broadcast and also writes each status change to SharedPreferences so other
 * components can poll it.
 */
public class Audio71420_PlaylistManager extends IntentService {
	
	// Name the Intent actions that this IntentService can handle
	public static final String ACTION_LOAD = "com.lorsalin.freeonline12.Audio71420.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.lorsalin.freeonline12.Audio71420.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.lorsalin.freeonline12.Audio71420.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.lorsalin.freeonline12.Audio71420.PlaylistManager.action.CANCEL";

	// Names of the extras passed to this IntentService
	public static final String EXTRA_FILENAME = "com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID"; // Resource ID of the file names
	public static final String EXTRA_TITLES_RES_ID = "com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID"; // Resource ID of the titles
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID"; // Resource ID of the track types
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// Names of the actions that are broadcast by this IntentService
	public static final String ACTION_ERROR = "com.lorsalin.freeonline12.Audio71420.PlaylistManager.broadcast.ERROR";
	/**
	 * These broadcast actions include the class-specific segment, so each receiver filters by
	 * manager. The EXTRA_ names have no such segment and are shared with the other manager.
	 */
	public static final String ACTION_PLAYLIST_LOADED = "com.lorsalin.freeonline12.Audio71420.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = "com.lorsalin.freeonline12.Audio71420.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = "com.lorsalin.freeonline12.Audio71420.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = "com.lorsalin.freeonline12.Audio71420.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	// Names of the extras that are broadcast
	public static final String EXTRA_STATUS = "com.lorsalin.freeonline12.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID";
	
	// Constants needed for saving status to SharedPreferences
	private static final String PLAYLIST_MANAGER_PREFS = "com.lorsalin.freeonline12.Audio71420.PlaylistManager";
	/**
	 * The preferences file name differs per class, so each manager keeps its own STATUS entry
	 * under the same key.
	 */
	private static final String STATUS_PREFS_KEY = "STATUS";
	
	// The default amount of time after which a playlist is considered to be "stale".
	// 1 day = 24 * 60 * 60 * 1000
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1 * 24 * 60 * 60 * 1000;
	
	// True if user's request to cancel the current action has been received
	private volatile boolean cancelled;
	
	// The status of the operation(s)
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// The playlist file that needs to be loaded or saved
	private volatile PlaylistStore playlistFile;

	// The playlist expander used to expand the current playlist
	private volatile PlaylistBuilder expander;

	
	// The playlist most recently loaded or expanded by this service
	private static Playlist loadedPlaylist;

	
	public Audio71420_PlaylistManager() {
		// This name is given to the worker thread that runs onHandleIntent.
		super("Audio71420_PlaylistManager");
	}

	// Returns the playlist most recently loaded or expanded
	static Playlist getLoadedPlaylist() {
		// The field is static, so the playlist outlives this service instance, which stops once
		// its queue is empty. It is null until a LOAD succeeds or setLoadedPlaylist is called.
		return loadedPlaylist;
	}
	
	// Reads the playlist from the given file.  Returns null if the file is missing,
	// could not be read, is stale or loading was cancelled; the status tells which.
	private Playlist loadPlaylist(String playlistFileName, long maxAgeMilliSecs) {
		Playlist readPlaylist = null; // Playlist to read from the file
		
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				// The clock is read before load, so time spent reading does not count toward the
				// playlist's age.
				long currTimeMilliSecs = System.currentTimeMillis();
				playlistFile.load(Audio71420_PlaylistManager.this, playlistFileName);
				// If load reports cancelled or failed without throwing, no status is set here and
				// the caller's LOADING remains.
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					// Example: with maxAgeMilliSecs at 86,400,000 and a file stamped 90,000,000 ms
					// ago, the status becomes STALE and null is returned. A timestamp in the
					// future gives a negative age, which is also stale unless maxAgeMilliSecs is
					// zero or less.
					long ageMilliSecs = currTimeMilliSecs - playlistFile.timestamp;
					// If no maximum age is given, or its age in milliseconds is
					// between zero and maxAgeMilliSecs, it's not stale
					if ((maxAgeMilliSecs <= 0) || ((ageMilliSecs >= 0) && (ageMilliSecs <= maxAgeMilliSecs))) {
						readPlaylist = playlistFile.getPlaylist(Audio71420_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH);
					} else
						setStatus(PlaylistStatus.STALE);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return readPlaylist;
	}
	
	// The status is stored in SharedPreferences so that it can be read by
	// other components.
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		// A stored string that is not a PlaylistStatus name makes valueOf throw
		// IllegalArgumentException.
		if ((prefs != null) && prefs.contains(STATUS_PREFS_KEY))
			playlistStatus = PlaylistStatus.valueOf(prefs.getString(STATUS_PREFS_KEY, PlaylistStatus.UNKNOWN.name()));
		return playlistStatus;
	}
	
	// Sets the playlist that this service works on
	static void setLoadedPlaylist(Playlist playlistToSet) {
		loadedPlaylist = playlistToSet;
	}
	
	private void savePlaylist(Playlist playlistToSave, String playlistFileName) {
		// Save playlistToSave to playlistFileName.  If either is null or
		// playlistFileName is empty, the playlist will not be saved and an error
		// is broadcast.
		if ((playlistToSave != null) && (playlistFileName != null) && !"".equals(playlistFileName)) {
			// Set again here because EXPAND calls this method directly after EXPANDED. onDestroy
			// relies on SAVING to let the save finish.
			setStatus(PlaylistStatus.SAVING);
			// Replacing playlistFile means a CANCEL arriving now marks the save store rather than
			// an earlier load store.
			playlistFile = new PlaylistStore(playlistToSave);
			if (playlistFile == null)
				return;
			try {
				playlistFile.save(Audio71420_PlaylistManager.this, playlistFileName);
				if (playlistFile.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(playlistFileName, null);
					return;
				}
				setStatus(PlaylistStatus.SAVED);
				// Let receivers know that the playlist was saved
				Intent savedIntent = new Intent();
				savedIntent.setAction(ACTION_PLAYLIST_SAVED);
				savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				savedIntent.putExtra(EXTRA_FILENAME, playlistFileName);
				sendBroadcast(savedIntent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached when the arguments are rejected or save throws. The file name in the error
		// broadcast may be null.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFileName, null);
	}
	
	// The status is stored in SharedPreferences so that it can be read by
	// other components.
	private void setStatus(PlaylistStatus newPlaylistStatus) {
		// The field is set first because broadcastError and the NOT_LOADED broadcast report
		// status.name().
		status = newPlaylistStatus;
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(STATUS_PREFS_KEY, newPlaylistStatus.name());
				// commit writes synchronously, so readStatus elsewhere sees the new value as soon
				// as this returns.
				prefsEditor.commit();
			}
		}
	}
	
	// Broadcasts the current status as an error, with the file name and the
	// playlist ID if available.
	private void broadcastError(String filename, String lastPlaylistID) {
		Intent notFreshIntent = new Intent();
		notFreshIntent.setAction(ACTION_ERROR);
		notFreshIntent.addCategory(Intent.CATEGORY_DEFAULT);
		notFreshIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			notFreshIntent.putExtra(EXTRA_FILENAME, filename);
		if (lastPlaylistID != null)
			notFreshIntent.putExtra(EXTRA_PLAYLIST_ID, lastPlaylistID);
		sendBroadcast(notFreshIntent);
	}
	
	/**
	 * These read the stored status rather than the field, so they work without a service instance.
	 * They return whatever setStatus last wrote.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = readStatus(context);
		return playlistStatus == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = readStatus(context);
		return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = readStatus(context);
		return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
	}

    @Override
    public void onCreate() {
		super.onCreate();
    }
	
    @Override
    public void onDestroy() {
		// Cancel a load or expansion that is still in progress; a save
		// is left to finish.
		if ((status != PlaylistStatus.SAVING) && (playlistFile != null)) {
			if (playlistFile.isPending() || playlistFile.isRunning())
				playlistFile.state = TaskState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
    }

	// Called on a worker thread for each Intent sent to this service.
    @Override
    protected void onHandleIntent(Intent intent) {

    	if (intent != null) {
    		final String action = intent.getAction();
    		if (ACTION_LOAD.equals(action)) {
    			setStatus(PlaylistStatus.LOADING);
    			final String filename = intent.getStringExtra(EXTRA_FILENAME);
    			// Without the extra, the limit is 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits
    			// in the int product. Zero or negative turns off the staleness check.
    			final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
    			// Without a file name nothing can be loaded.  A loaded playlist is
    			// announced to receivers by a broadcast.
				if ((filename != null) && !"".equals(filename)) {
					Playlist readPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
	    			// Cancellation is tested before readPlaylist, so a playlist read just before a
	    			// CANCEL is dropped rather than published.
	    			if (cancelled || ((playlistFile != null) && playlistFile.isCancelled()) || ((expander != null) && expander.isCancelled())) {
	    				// Cancelled while loading
	    				setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
	    			} else if (readPlaylist != null) {
	    				if (readPlaylist != null) {
	    					// Let receivers know that a playlist is available
	    					Intent loadedPlaylistIntent = new Intent();
	    					loadedPlaylistIntent.setAction(ACTION_PLAYLIST_LOADED);
	    					loadedPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    					// Stored before the broadcast so a receiver calling getLoadedPlaylist
	    					// gets this playlist.
	    					loadedPlaylist = readPlaylist;
	    					loadedPlaylistIntent.putExtra(EXTRA_FILENAME, filename);
	    					sendBroadcast(loadedPlaylistIntent);
	    				}
	    			} else { // !cancelled && (result == null)
	    				// The status set while loading tells why no playlist was read
	    				Intent notLoadedPlaylistIntent = new Intent();
	    				notLoadedPlaylistIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
	    				notLoadedPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    				// At this point status is NOT_FOUND, STALE or ERROR_LOADING, or still
	    				// LOADING if load failed without throwing.
	    				notLoadedPlaylistIntent.putExtra(EXTRA_STATUS, status.name());
	    				notLoadedPlaylistIntent.putExtra(EXTRA_FILENAME, filename);
	    				sendBroadcast(notLoadedPlaylistIntent);
	    			}
				} else {
					// Reached for a null or empty file name.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
    		} else if (ACTION_EXPAND.equals(action)) {
    			setStatus(PlaylistStatus.EXPANDING);
    			// EXPAND works on the static playlist, so a LOAD or setLoadedPlaylist must come
    			// first. A null playlist ends in ERROR_EXPANDING.
    			Playlist playlistToExpand = loadedPlaylist;
    			String sourcePlaylistId = "";
    		    int filesResId = 0; // XML file resource ID of fileNames
    		    int titlesResId = 0; // XML file resource ID of trackTitles
    		    int descriptionsResId = 0; // XML file resource ID of trackDescriptions
    		    int trackTypesResId = 0;
    		    String playlistFileName = ""; // File name of a saved playlist
    		    boolean savePlaylistToo = false; // Option to save playlist
    			Playlist expandedPlaylist = null; // Expanded playlist

    			// Input: Playlist to expand (not null)
    			// Output: Expanded playlist (null if error or cancelled)
    			if (playlistToExpand != null) {
    				sourcePlaylistId = playlistToExpand.getId();
    				// All four IDs are needed. A missing extra gives 0, and getStringArray throws
    				// Resources.NotFoundException for an ID that does not exist.
    				filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
    				titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
    				descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
    				trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
    				playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
    				// A null file name passes this test, and savePlaylist then rejects it with
    				// ERROR_SAVING.
    				if (!"".equals(playlistFileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))
    					savePlaylistToo = true;
    				if (cancelled) {
    					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    					broadcastError(null, playlistToExpand.getId());
    					return;
    				} else if (playlistToExpand != null) {
						Resources resources = getResources();
						if (resources != null) {
			    			expander = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getTitle());
							if (expander != null) {
				    			String[] files = resources.getStringArray(filesResId);
				    			String[] titles = resources.getStringArray(titlesResId);
				    			String[] descriptions = resources.getStringArray(descriptionsResId);
				    			String[] trackTypes = resources.getStringArray(trackTypesResId);
			        			// The load mode, play order, repeat mode and owner are kept, and the
			        			// tracks come from the resource arrays.
			        			expandedPlaylist = expander
				    				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				        			.setPlayOrder(playlistToExpand.getPlayOrder())
				        			.setRepeatMode(playlistToExpand.getRepeatMode())
				        			.setOwner(playlistToExpand.getOwner())
				        			.addTracks(files, titles, descriptions, trackTypes)
				        			.build();
							}
    					} else
        					expandedPlaylist = null;
    				} else
    					expandedPlaylist = null;
    			}

    			if (playlistToExpand == null) {
    				setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
    			} else if ((expander != null) && expander.isCancelled()) {
    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylistId);
    			} else if (expandedPlaylist != null) {
    				setStatus(PlaylistStatus.EXPANDED);
        			// Let receivers know that a playlist has been expanded, in case
        			// it wasn't requested to be saved
        			if (expandedPlaylist != null) {
        				Intent playlistExpandedIntent = new Intent();
        				playlistExpandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
        				playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					    // Replaced before the broadcast so receivers see the expanded playlist.
					    loadedPlaylist = expandedPlaylist;
        				playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
        				sendBroadcast(playlistExpandedIntent);
        			}
        			// Saving follows the EXPANDED broadcast, so receivers get EXPANDED before
        			// SAVED or ERROR.
        			if (savePlaylistToo)
        				savePlaylist(expandedPlaylist, playlistFileName);
    			} else { // !cancelled && (result == null)
    				setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, sourcePlaylistId);
    			}
    		} else if (ACTION_SAVE.equals(action)) {
    			setStatus(PlaylistStatus.SAVING);
    			// A null loadedPlaylist or a missing file name ends in ERROR_SAVING.
    			savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
    		} else if (ACTION_CANCEL.equals(action)) {
    			// Cancellation is already handled in onStartCommand, which sets
    			// cancelled and stops playlistFile or expander.
    			return;
    		}
    	}
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// This runs on the main thread, whereas a queued CANCEL would wait behind the running job.
    	// Handling it here lets the worker see the volatile flags mid-job.
    	if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
    		// Set the cancelled flag, stop playlistFile or expander,
    		// then stop the IntentService.
    	    cancelled = true;
    		if (playlistFile != null)
    			playlistFile.state = TaskState.CANCELLED;
            if(expander != null)
            	expander.cancel();
            // stopSelf with no start ID stops the service regardless of later start IDs. onDestroy
            // then cancels any load or expansion still running.
            stopSelf();
    	}
    	// The superclass still queues the CANCEL intent, and onHandleIntent returns at once for
    	// it.
    	return super.onStartCommand(intent, flags, startId);
    }
}
