package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/* ********************************************************************************************** */

/**
 * @brief An IntentService that loads, expands and saves playlists asynchronously.
 */
public class Audio71415_PlaylistManager extends IntentService {

    /* ********************************************************************************************* */
    /* Instance fields */

    // Current state of the service
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Object responsible for reading/writing playlist files
    private volatile PlaylistStore fileStore;

    // Object responsible for expanding metadata into a playlist
    private volatile PlaylistBuilder expander;

    // The service has been asked to stop
    private volatile boolean cancelled;

    /* ********************************************************************************************* */
    /* Static fields */

    private static Playlist currentPlaylist;

    /* ********************************************************************************************** */
    /**
     * @brief Constructor just passes a name to the superclass.
     */
    public Audio71415_PlaylistManager() {
        // The name is handed to IntentService, which uses it for its worker thread.
        super("Audio71415_PlaylistManager");
    }
    
    /**
     * @brief Accessor for the Playlist field
     */
    static Playlist getCurrentPlaylist() {
    	// Null until a LOAD succeeds or setCurrentPlaylist is called. The field is static and
    	// belongs to this class alone, so it is separate from Audio71414_PlaylistManager's
    	// playlist.
    	return currentPlaylist;
    }
    
    /* ********************************************************************************************* */
    /* Private methods */

    /**
     * @brief Loads a Playlist instance from a file
     * @param filename Name of the persistent store.
     * @param maxAge Max. age in millisecs that the playlist file can be before load fails
     * @return Loaded Playlist instance; null on failure.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

    	// Result
    	Playlist playlist = null;

        // Create an object to handle the file
        fileStore = new PlaylistStore();
        if (fileStore == null) return playlist;

        // Load the playlist.
        try {
            // Get current time
            long currentTime = System.currentTimeMillis();
            
            // Load the playlist from file
            fileStore.load(this, filename);
            
            // Nothing to return if the load was cancelled or failed
            if (fileStore.isCancelled() || fileStore.isFailed()) return playlist;
            
            // Check time elapsed since file saved
            long elapsedTime = currentTime - fileStore.timestamp;
            // A maxAge of zero or less turns the age check off. A negative elapsed time means the
            // saved timestamp is later than now, and it is treated as stale too. Example: with
            // maxAge 86400000 and a file saved 90000000 ms ago, the status becomes STALE and null
            // is returned.
            if (maxAge > 0 && (elapsedTime < 0 || elapsedTime > maxAge)) {
            	// Playlist file too old
            	setStatus(PlaylistStatus.STALE);
            }
            else {
            	// Succeeded loading the playlist
            	playlist = fileStore.getPlaylist(this);
            	setStatus(PlaylistStatus.FRESH);
            }
        }
        catch (FileNotFoundException e) {
        	// Failed to load playlist because the file wasn't found
        	setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            // FileNotFoundException is a subclass of IOException, so its catch has to come first.
            // Any other I/O failure ends here as ERROR_LOADING.
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        // Null for a stale, missing, unreadable, failed or cancelled load. Callers can tell these
        // apart only through the status.
        return playlist;
    }
    
    /**
     * @brief Reads the current status from the persistent store
     * @param objContext (i) Context (either Activity or Application) of caller
     * @return The PlaylistStatus value found, UNKNOWN if not found
     */
    static PlaylistStatus readStatus(ContextWrapper objContext) {
    	
    	// Default value on failure
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	
    	// Get a SharedPreferences instance
    	SharedPreferences shared = objContext
    			.getSharedPreferences("com.lorsalin.freeonline12.Audio71415.PlaylistManager", 
                                      Context.MODE_PRIVATE);
    	// The preference file name and the STATUS key must match those written by setStatus. The
    	// Audio71415 name keeps this status apart from Audio71414_PlaylistManager's.
    	if (shared == null) return status;
    	
    	// Retrieve the status key.
    	if (shared.contains("STATUS")) {
    		String sStatus = shared.getString("STATUS", 
    										  PlaylistStatus.UNKNOWN.name());
    		// valueOf throws IllegalArgumentException for a string that is not a constant name.
    		// setStatus writes only name(), so its own values always parse.
    		status = PlaylistStatus.valueOf(sStatus);
    	}
    	
    	return status;
    }
    
    /**
     * @brief Setter for currentPlaylist field
     * @param playlist (i) New value of currentPlaylist field
     */
    static void setCurrentPlaylist(Playlist playlist) {
    	// This replaces the playlist shared by the whole process. Null clears it, and a later
    	// EXPAND or SAVE then fails.
    	Audio71415_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * @brief Saves a Playlist instance to a file
     * @param playlist Playlist to be saved.
     * @param filename  Name of the persistent store.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // A null playlist, or a null or empty filename, fails at once with ERROR_SAVING.
        if (playlist == null
            || filename == null
            || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING has to be set before the store is replaced, because onDestroy skips cancelling
        // the store while the status is SAVING.
        setStatus(PlaylistStatus.SAVING);

        // Create an object to handle the file
        fileStore = new PlaylistStore(playlist);

        if (fileStore == null) return;

        // Save the playlist.
        try {
            fileStore.save(this, filename);
            if (fileStore.isCancelled()) {
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
                return;
            }
            // SAVED is written only when save returns uncancelled, without throwing.
            setStatus(PlaylistStatus.SAVED);

            // Broadcast a save completion notice
            Intent msg = new Intent();
            msg.setAction("com.lorsalin.freeonline12.Audio71415.PlaylistManager.broadcast.PLAYLIST_SAVED");
            msg.addCategory(Intent.CATEGORY_DEFAULT);  // Must match filter
            msg.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(msg);
            return;
        }
        catch (IOException e) {
            // Failure, fall through to code below
            e.printStackTrace();
        }

        // Error paths
        setStatus(PlaylistStatus.ERROR_SAVING);
        // The status is set first so the error broadcast carries ERROR_SAVING.
        broadcastError(filename, null);

        return;
    }

    /**
     * @brief Saves a new PlaylistManager status to the persistent store
     * @param status (i) New status value
     */
    private void setStatus(PlaylistStatus status) {

    	// The field is updated first because broadcastError and the NOT_LOADED broadcast read it,
    	// not the stored copy.
    	this.status = status;
    	
    	// Save the status to shared preferences
    	SharedPreferences shared = this.getSharedPreferences(                       
                "com.lorsalin.freeonline12.Audio71415.PlaylistManager", 
                Context.MODE_PRIVATE);
    	if (shared == null) return;

        // Save the current preferences to the preference store
        SharedPreferences.Editor editor = shared.edit();
        if (editor == null) return;
        
        editor.putString("STATUS", status.name());
        // commit writes synchronously on the calling thread, so readStatus sees the new value once
        // this returns. Its result is not checked.
        editor.commit();
    	
    }
    
    /**
     * @brief Broadcasts an error message
     * @param filename Filename for error message
     * @param playlistId ID string of playlist for error message
     */
    private void broadcastError(String filename, String playlistId) {
    	
        Intent msg = new Intent();
        msg.setAction("com.lorsalin.freeonline12.Audio71415.PlaylistManager.broadcast.ERROR");
        msg.addCategory(Intent.CATEGORY_DEFAULT);  // Must match filter
        // This carries the status most recently passed to setStatus, so callers set the status
        // before broadcasting.
        msg.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            // Only non-null arguments are appended
        	msg.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
        	msg.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        
        // Send the broadcast immediately.
        sendBroadcast(msg);
        return;
    }

    /* ********************************************************************************************* */

    static boolean isExpanding(ContextWrapper objContext) {
        // These checks read the persisted value, so they work without a running service. A status
        // written before the process ended stays until the next setStatus.
        return (readStatus(objContext) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper objContext) {
        PlaylistStatus status = readStatus(objContext);
        return (status == PlaylistStatus.LOADING)
            || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper objContext) {
        PlaylistStatus status = readStatus(objContext);
        return (status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING);
    }

    /* ********************************************************************************************* */
    /* Methods overriding IntentService */

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    /**
     * While the status is SAVING the store is left running, so a save in progress is not cut
     * short. Otherwise a pending or running store is marked CANCELLED directly.
     */
    @Override
    public void onDestroy() {
    	// Stop any concurrent file loading
    	if (status != PlaylistStatus.SAVING)
    		if (fileStore != null && (fileStore.isPending() || fileStore.isRunning()))
        		fileStore.state = 
        				TaskState.CANCELLED;
    	// Stop any concurrent expansion
    	if (expander != null && (expander.isPending() || expander.isRunning()))
    		expander.cancel();
    	super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process. Only one Intent is
     * processed at a time, but the processing happens on a worker thread that runs
     * independently from other application logic.
     * Therefore, if this code takes a long time, it will hold up other requests to the same
     * IntentService, but it will not hold up anything else.
     *
     * @param intent   The value passed to {@link android.content.Context#startService(android.content.Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.lorsalin.freeonline12.Audio71415.PlaylistManager.action.LOAD".equals(action)) {
            	setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(
                		"com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
                // The default is 24 × 60 × 60 × 1000 = 86400000 ms. Zero or less disables the age
                // check in loadPlaylist.
                long maxAge = intent.getLongExtra(
                		"com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", 
                		86400000L); // msecs: 24hrs
                if (filename != null && !"".equals(filename)) {
                    // Start or replace current playlist
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation wins over the load result. A playlist that did load is
                    // discarded and currentPlaylist is kept.
                    if (cancelled 
                    	|| (fileStore != null && fileStore.isCancelled()) 
                    	|| (expander != null && expander.isCancelled())) {
                        // Service has been stopped
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (playlist != null) {
                    	// Successful loading -- broadcast a load notice
                        if (playlist != null) {
                        	// Keep the new playlist
                            Intent msg = new Intent();
                            msg.setAction(
                            		"com.lorsalin.freeonline12.Audio71415.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            msg.addCategory(Intent.CATEGORY_DEFAULT);  // Must match filter
                            // This is assigned before sending, so a receiver calling
                            // getCurrentPlaylist sees the new playlist.
                            currentPlaylist = playlist;
                            msg.putExtra(
                            		"com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", 
                            		filename);
                            sendBroadcast(msg);
                        }
                    }
                    else {
                    	// Failure to load playlist -- broadcast an update notice
                        Intent msg = new Intent();
                        // The STATUS extra holds STALE, NOT_FOUND or ERROR_LOADING. If the store
                        // reports failure without throwing, it is still LOADING.
                        msg.setAction(
                        		"com.lorsalin.freeonline12.Audio71415.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        msg.addCategory(Intent.CATEGORY_DEFAULT);  // Must match filter
                        msg.putExtra(
                        		"com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", 
                        		status.name());
                        msg.putExtra(
                        		"com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", 
                        		filename);
                        sendBroadcast(msg);
                    }
                }
                else {
                	// Error -- invalid filename
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
            }
            else if ("com.lorsalin.freeonline12.Audio71415.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // See if a base playlist has been loaded
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    // The id is captured before expansion replaces playlist, so the error
                    // broadcasts below still name the base playlist.
                    String playlistID = playlist.getId();
                    // A missing resource extra leaves 0, which is not a valid resource id, so
                    // getStringArray then throws Resources.NotFoundException.
                    int filesResId = 
                        intent.getIntExtra(
                        				   "com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID",
                                           0);
                    int titlesResId = 
                        intent.getIntExtra(
                        				   "com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID",
                                           0);
                    int descriptionsResId = 
                        intent.getIntExtra(
                        				   "com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                                           0);
                    int trackTypesResId = 
                            intent.getIntExtra(
                            				   "com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                                               0);
                    String filename = 
                    		intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
                    // An empty filename turns saving off here. A null filename passes this test
                    // and is then rejected by savePlaylist with ERROR_SAVING.
                    boolean saveAfterExpanding = 
                    		intent.getBooleanExtra(
                    		        "com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
                    		        false)
                    		        	&& !"".equals(filename);
                    
                    // Do the expansion
                    if (cancelled) {
                    	// Service has been canceled.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    }
                    else if (playlist != null){
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistBuilder(playlist.getId(), 
                            		playlist.getTitle());
                            if (expander != null) {
                                String[] files = res.getStringArray(
                                                     filesResId);
                                String[] titles = res.getStringArray(
                                                	 titlesResId);
                                String[] descriptions = res.getStringArray(
                                                             descriptionsResId);
                                String[] trackTypes = res.getStringArray(
                                                             trackTypesResId);
                                // The new playlist keeps the base's id, title, load mode,
                                // play order, repeat mode and owner, and adds tracks from the four
                                // resource arrays.
                                playlist = 
                                		expander.setLoadMode(
                                				PlaylistLoadMode.AUTOMATIC)
                                                        .setPlayOrder(playlist.getPlayOrder())
                                                        .setRepeatMode(playlist.getRepeatMode())
                                                        .setOwner(playlist.getOwner())
                                                        .addTracks(files, titles, descriptions, trackTypes)
                                                        .build();
                            }
                            else playlist = null;
                        }
                        else playlist = null;
                    }
                    else playlist = null;
                    
                    // Cancel by user?
                    if (expander != null && expander.isCancelled()) {
                        // A cancelled expander takes priority over a built playlist, so
                        // currentPlaylist keeps the base.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                    
                    else if (playlist != null) {
                    	// Successful expanding -- broadcast an expand notice
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                        	// Keep the new playlist
                            Intent msg = new Intent();
                            msg.setAction(
                            		"com.lorsalin.freeonline12.Audio71415.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            msg.addCategory(Intent.CATEGORY_DEFAULT);  // Must match filter
                            currentPlaylist = playlist;
                            msg.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", 
                            		playlist.getId());
                            sendBroadcast(msg);
                        }
                        // Saving runs after the EXPANDED broadcast, so the status then moves on to
                        // SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                            savePlaylist(playlist, filename);
                        
                    }
                    else {
                    	// Failure to expand playlist -- send an error message
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                        return;
                    }
                }
                else {
                	// No base playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.lorsalin.freeonline12.Audio71415.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again. With no current playlist it ends in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, 
                		intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.lorsalin.freeonline12.Audio71415.PlaylistManager.action.CANCEL".equals(action)) {
            	// Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * @brief Called when the PlaylistManager has been started by a call to startService.
     * @param intent (i) Command issued by the startService call.
     * @param flags Start flags
     * @param startId Start request id
     * @return The value returned by the superclass.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
    	// Set flag on cancel, so onHandleIntent ceases doing its work
    	if (intent != null) {
            String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
            // effect while onHandleIntent is still busy with an earlier request.
            if ("com.lorsalin.freeonline12.Audio71415.PlaylistManager.action.CANCEL".equals(action)) {
            	// Set the boolean that will cause processing to cease
            	// and stop any long tasks that are in process
            	cancelled = true;
            	if (fileStore != null)
            		fileStore.state = 
            				TaskState.CANCELLED;
            	if (expander != null)
            		expander.cancel();
            	// cancelled is never reset in this instance. stopSelf without a start id stops the
            	// service even while requests remain queued.
            	stopSelf();
            }
    	}
    	// The superclass still queues CANCEL, and onHandleIntent does nothing with it.
    	return super.onStartCommand(intent, flags, startId);
    }

}
