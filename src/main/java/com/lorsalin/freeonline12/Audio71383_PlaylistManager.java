/*
 * Handles playlist requests serially on IntentService's worker thread: LOAD fetches a stored
 * playlist and rejects it when too old, EXPAND builds a new playlist from the current one plus
 * four string-array resources, and SAVE stores the current playlist in a file. Every stage is
 * written as a PlaylistStatus to a field and to private SharedPreferences, where the static query
 * methods read it. Outcomes are announced by broadcasts with the filename or playlist id. The last
 * loaded or expanded playlist sits in a static field. A CANCEL intent is handled on the main
 * thread in onStartCommand, flagging the current store or builder.
 */
package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio71383_PlaylistManager extends IntentService 
{

    /**
     * The action, broadcast and preference names carry this class's own segment, but EXTRA_BASE
     * does not, so extra keys are the same as in Audio71382_PlaylistManager while statuses and
     * intents stay apart.
     */
    private static final String ACTION_BASE = "com.lorsalin.freeonline12.Audio71383.PlaylistManager.action";
    public static final String ACTION_LOAD = ACTION_BASE + ".LOAD";
    public static final String ACTION_EXPAND = ACTION_BASE + ".EXPAND";
    public static final String ACTION_CANCEL = ACTION_BASE + ".CANCEL";
    public static final String ACTION_SAVE = ACTION_BASE + ".SAVE";

    public static final String EXTRA_BASE = "com.lorsalin.freeonline12.PlaylistManager.extra";
    public static final String EXTRA_FILENAME = EXTRA_BASE + ".FILENAME";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + ".PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = EXTRA_BASE + ".FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + ".TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + ".DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + ".TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + ".SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + ".MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = EXTRA_BASE + ".STATUS";
    public static final String BROADCAST_BASE = "com.lorsalin.freeonline12.Audio71383.PlaylistManager.broadcast";
    public static final String BROADCAST_ERROR = BROADCAST_BASE + ".ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + ".PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + ".PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + ".PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + ".PLAYLIST_SAVED";
    
    /**
     * 1000*60*60*24 is evaluated as int, giving 86,400,000, well inside the int range before it
     * becomes a long.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;	// 1 day   
    
    private static final String PREF_NAME = "com.lorsalin.freeonline12.Audio71383.PlaylistManager";
    private static final String PREF_KEY_STATUS = "STATUS"; 

    /**
     * Static, so the playlist survives each stopped service instance and is shared through
     * getCurrentPlaylist and setCurrentPlaylist; LOAD and EXPAND overwrite it on success, and
     * EXPAND and SAVE use it.
     */
    private static Playlist currentPlaylist = null;	// We keep the current Playlist in Playlist Manager
    /**
     * These are volatile since the main thread, via onStartCommand and onDestroy, writes what the
     * worker thread reads. Nothing in this class resets cancelled to false, so subsequent LOAD and
     * EXPAND requests in this instance end as cancelled.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStore playlistStorage;
	private volatile PlaylistBuilder playlistExpander;
    /**
     * Holds the last value passed to setStatus; broadcastError and the not-loaded broadcast send
     * it, so it has to be updated before they are called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }

    /**
     * Gives back a playlist only for a successful, fresh load; otherwise null, with STALE,
     * NOT_FOUND or ERROR_LOADING left in status. After a cancelled or failed load nothing is
     * written here, so LOADING from the caller stays.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    	Playlist playlist = null;
    	// Get a Playlist Storage object
		playlistStorage = new PlaylistStore();
		// Held in a field instead of a local so that the main thread can mark the load cancelled
		// through onStartCommand or onDestroy.
		if (playlistStorage != null) {
			try {
				// Load the Playlist Storage 
				long now = System.currentTimeMillis();
				// The clock is sampled before load, so the duration of loading is not counted in
				// the age.
				playlistStorage.load(this, filename);
				if (playlistStorage.isCancelled() || playlistStorage.isFailed()) {
					// Nothing is loaded after cancellation or failure
				} else {
					// Check for staleness
					long age = now - playlistStorage.timestamp;
					// maxAgeMillisecs of 0 or less skips the check. Example: limit 86,400,000 and
					// a timestamp 30 hours old give age 108,000,000, so STALE; a negative age from
					// a future timestamp is also treated as stale.
					if ((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs))) {
						// Playlist is too old
						setStatus(PlaylistStatus.STALE);
					} else {
						// Only a fresh file is turned into a playlist, so a stale one returns null
						// and the caller sends PLAYLIST_NOT_LOADED with status STALE.
						playlist = playlistStorage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					
				}
			} catch (FileNotFoundException e) {
				// This catch must sit before the IOException one, since FileNotFoundException
				// extends IOException; swapped, a missing file would report ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				e.printStackTrace();
			}
		}
		
    	return playlist;
    }

    /**
     * Returns the status last persisted by setStatus for this class's preferences name, or UNKNOWN
     * if none has been written.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    	PlaylistStatus result = PlaylistStatus.UNKNOWN;
    	SharedPreferences prefs = contextWrapper.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    	// valueOf throws IllegalArgumentException if the stored string is not a constant name of
    	// PlaylistStatus.
    	if ((prefs != null) && prefs.contains(PREF_KEY_STATUS)) result = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
    	return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }

	/**
	 * Every failure (null playlist, null or empty filename, IOException, cancelled store) ends in
	 * ERROR_SAVING and BROADCAST_ERROR with the filename; only a finished save sets SAVED and
	 * sends BROADCAST_PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Get a Playlist Storage object
			playlistStorage = new PlaylistStore(playlist);
			// While this store runs, status is SAVING, so onDestroy does not cancel it; a CANCEL
			// delivered to onStartCommand still does.
			if (playlistStorage != null) {
				try {
					// Save the Playlist Storage 
					playlistStorage.save(this, filename);
					if (playlistStorage.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_SAVING);
						broadcastError(filename, null);
						// Without this return the common error path below would run and broadcast
						// the error twice.
						return;
					}
					setStatus(PlaylistStatus.SAVED);

					// Broadcast "Playlist saved" message
			        Intent intent = new Intent();
			        intent.setAction(BROADCAST_PLAYLIST_SAVED);
			        intent.addCategory(Intent.CATEGORY_DEFAULT);
			        intent.putExtra(EXTRA_FILENAME, filename);
			        sendBroadcast(intent);
			        // Done
			        return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}	
		
		// Some error saving
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
    }
    
    /**
     * commit writes to disk synchronously on the worker thread, so getStatus called afterwards
     * from elsewhere reads the new value.
     */
    private void setStatus(PlaylistStatus status) {
		this.status = status;
	    SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
	    if (prefs != null) {
	    	SharedPreferences.Editor editor = prefs.edit();
	    	if (editor != null) {
	    		editor.putString(PREF_KEY_STATUS, status.name());
	    		editor.commit();
	    	}
	    }
    }
    
    /**
     * Sends the current status field, which callers set to the failure value first; filename and
     * playlistId are added only if non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(intent);
    }
    
    static boolean isExpanding(ContextWrapper contextWrapper) {
    	return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }
    
    /**
     * EXPANDING is also counted by isSaving, so during an expand isExpanding, isLoading and
     * isSaving all report true.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
    	PlaylistStatus status = getStatus(contextWrapper);
    	return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }
    
    static boolean isSaving(ContextWrapper contextWrapper) {
    	PlaylistStatus status = getStatus(contextWrapper);
    	return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * The string given to super becomes the name of IntentService's worker thread.
     */
    public Audio71383_PlaylistManager() {
        super("Audio71383_PlaylistManager");
    }

    @Override
    public void onCreate() 
    {
        super.onCreate();
    }

	@Override
    public void onDestroy() {
    	// A pending or running store is marked cancelled except while status is SAVING, so an
    	// ongoing save can finish; an active builder is cancelled regardless.
    	if ((status != PlaylistStatus.SAVING) && (playlistStorage != null) && (playlistStorage.isPending() || playlistStorage.isRunning())) {
    		playlistStorage.state = TaskState.CANCELLED;
    	}
    	if (playlistExpander != null) {
    		if (playlistExpander.isPending() || playlistExpander.isRunning()) playlistExpander.cancel();
    	}
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Intents are processed one by one in queue order, so LOAD, EXPAND and SAVE never run
            // concurrently in one instance.
            if (ACTION_LOAD.equals(action)) {
				// Set status to 'Loading'
				setStatus(PlaylistStatus.LOADING);

				// Get Intent parameters
				final String param_filename = intent.getStringExtra(EXTRA_FILENAME);
	            // A missing extra gives one day; a value of 0 or below makes loadPlaylist skip the
	            // age check.
	            final long param_maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				
				// With no usable filename the request fails straight away with ERROR_LOADING and
				// storage is never opened.
				if ((param_filename == null) || "".equals(param_filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(param_filename, null);
				} else {
					// Load Playlist
					Playlist playlist = loadPlaylist(param_filename, param_maxAgeMillisecs);
						
					// The cancellation test comes before the result test, so a playlist loaded
					// just before CANCEL is dropped. playlistExpander can be a builder from a
					// previous EXPAND in this instance, and its cancelled state also makes this
					// load report CANCELLED_LOADING.
					if (cancelled || 
						   ((playlistStorage != null) && playlistStorage.isCancelled()) ||
						   ((playlistExpander != null) && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(param_filename, null);
					} else if (playlist != null) {
						// Broadcast "Playlist loaded" message
						if (playlist != null) {
					        Intent it = new Intent();
					        it.setAction(BROADCAST_PLAYLIST_LOADED);
					        it.addCategory(Intent.CATEGORY_DEFAULT);
		        			// Assigned ahead of sendBroadcast so that receivers reading
		        			// getCurrentPlaylist get the newly loaded playlist.
		        			currentPlaylist = playlist;
					        it.putExtra(EXTRA_FILENAME, param_filename);
					        sendBroadcast(it);
				        }
					} else {
						// Broadcast "Playlist not loaded" message
				        Intent it = new Intent();
				        it.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				        it.addCategory(Intent.CATEGORY_DEFAULT);
				        // The status gives the reason: STALE, NOT_FOUND or ERROR_LOADING set by
				        // loadPlaylist, or LOADING when the store reported failure.
				        it.putExtra(EXTRA_STATUS, status.name());
				        it.putExtra(EXTRA_FILENAME, param_filename);
				        sendBroadcast(it);
					}
				}
       } else if (ACTION_EXPAND.equals(action)) {
				// Set status to 'Expanding'
				setStatus(PlaylistStatus.EXPANDING);

				// Read once into a local, so a setCurrentPlaylist call during expansion cannot
				// change the source being expanded.
				final Playlist sourcePlaylist = currentPlaylist;
				if (sourcePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final String playlistId = sourcePlaylist.getId();

		            // Get intent parameters
					final int param_filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					// Resource-id extras that are absent default to 0, and that 0 is passed to
					// getStringArray as is.
					final int param_titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int param_descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int param_trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String param_filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename is not equal to "", so with the flag set the save is
					// attempted and savePlaylist answers ERROR_SAVING; an empty filename skips the
					// save.
					final boolean param_saveAfterExpanding = (!"".equals(param_filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					Playlist playlist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.getId());
					} else {
						// Get Resources needed for expanding Playlist
						Resources resources = (sourcePlaylist != null) ? getResources() : null;
						if (resources != null) {
							// Get a Playlist Expander object
							playlistExpander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getTitle());
							// The builder sits in a field so the main thread can cancel it via
							// onStartCommand or onDestroy.
							if (playlistExpander != null) {
								// Get asset resources
								String[] arrFiles = resources.getStringArray(param_filesResId);
								// The new playlist gets the source's id and title via the
								// constructor, copies its play order, repeat mode and owner, and
								// builds its tracks solely from these four arrays.
								String[] arrTitles = resources.getStringArray(param_titlesResId);
								String[] arrDescriptions = resources.getStringArray(param_descriptionsResId);
								String[] arrTrackTypes = resources.getStringArray(param_trackTypesResId);
								
								// Expand Playlist from resources 
	        					playlist = playlistExpander
	        						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
	        						.setPlayOrder(sourcePlaylist.getPlayOrder())
	        						.setRepeatMode(sourcePlaylist.getRepeatMode())
	        						.setOwner(sourcePlaylist.getOwner())
	        						.addTracks(arrFiles, arrTitles, arrDescriptions, arrTrackTypes)
	        						.build();
							}
						}
					}
					// CANCELLED_EXPANDING can only come from the early cancelled branch of this
					// request, so this avoids a duplicate error broadcast; after that a cancelled
					// builder takes priority over any built playlist.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Cancelled before building; already reported above.
					} else if ((playlistExpander != null) && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						// Set status to 'Expanded'
						setStatus(PlaylistStatus.EXPANDED);

						// Broadcast "Playlist expanded" message
						if (playlist != null) {
					        Intent it = new Intent();
					        it.setAction(BROADCAST_PLAYLIST_EXPANDED);
					        it.addCategory(Intent.CATEGORY_DEFAULT);
		        			// Replaced before broadcasting so receivers see the expanded playlist;
		        			// if a save follows, its SAVED or ERROR_SAVING overwrites EXPANDED.
		        			currentPlaylist = playlist;
					        it.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
					        sendBroadcast(it);
				        }

						// Save expanded Playlist
						if (param_saveAfterExpanding) {
							savePlaylist(playlist, param_filename);
						}
					} else {
						// Reached when build produced no playlist.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Set status to 'Saving'
				setStatus(PlaylistStatus.SAVING);
				
				// Get Intent parameters
				final String param_filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// Persists the static current playlist; if there is none, savePlaylist ends with
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, param_filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
       // onStartCommand is called on the main thread on delivery, before the intent joins the
       // queue, so CANCEL reaches a request already running in onHandleIntent rather than waiting
       // its turn. The intent is still handed to super, and onHandleIntent does nothing for it.
       if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
    	    cancelled = true;
    	    if (playlistStorage != null) playlistStorage.state = TaskState.CANCELLED;
        	if (playlistExpander != null) playlistExpander.cancel();
    	    stopSelf();
       }
       return super.onStartCommand(intent, flags, startId);
    }

}
