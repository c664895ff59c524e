/*
 * Processes load, expand and save requests for a single playlist kept in a static field, handling
 * queued intents one by one on the IntentService worker thread. Loading goes through PlaylistStore
 * and refuses a playlist older than a maximum age; expanding rebuilds the current playlist with
 * PlaylistBuilder from four string-array resources and may save it; saving writes the current
 * playlist through PlaylistStore. Each of these steps stores a PlaylistStatus in an instance field
 * and in this class's own SharedPreferences file, which static helpers read, and announces its
 * result by broadcast. A cancel intent is handled in onStartCommand, which marks the active store
 * or builder as cancelled.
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
 * Because the playlist field is static, it survives each service instance and is what getPlaylist
 * and setPlaylist read and write; the remaining fields are per instance.
 */
public class Audio71403_PlaylistManager extends IntentService {

    
    // Current Playlist instance
    private static Playlist currentPlaylist;

    
    // Members used when loading, expanding, or saving a playlist
    private volatile PlaylistStore playlistStore;
    /**
     * Holding the active store and builder in fields lets the main-thread callbacks onStartCommand
     * and onDestroy mark them cancelled during worker-thread use; volatile publishes each new
     * reference between those threads.
     */
    private volatile PlaylistBuilder expander;

    // Current status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    
    // Members used when checking if the service has been cancelled
    private volatile boolean cancelled;

    
    // Members used when loading a playlist

    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        // Remains null unless loading succeeds, the store is neither cancelled nor failed, and the
        // age is within the limit.
        Playlist pl = null;

        // Create manager
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Load store
                long now = System.currentTimeMillis();
                // Because the clock is read beforehand, time spent loading does not add to the
                // computed age.
                playlistStore.load(this, filename);
                // If the store ends cancelled or failed without an exception, no status is set
                // here, so LOADING remains and null comes back.
                if (!(playlistStore.isCancelled() || playlistStore.isFailed())) {
                    // Is the playlist stale?
                    long elapsed = now - playlistStore.timestamp;
                    // The age test is skipped when maxAgeMillis is zero or negative; a negative
                    // elapsed value, from a timestamp later than now, is treated as stale. Example
                    // with a 3,600,000 ms limit: a timestamp 30 minutes old gives elapsed
                    // 1,800,000, within the limit, so the playlist is built and FRESH is set.
                    if (maxAgeMillis > 0L && (elapsed < 0L || elapsed > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Create playlist instance
                        pl = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // The more specific FileNotFoundException is caught ahead of IOException so a
                // missing file is reported as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return pl;

    }

    
    // Members used when getting/setting status

    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        // Return service status from the application's SharedPreferences
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Uses the preferences file setStatus writes to, so any app context can read the most
        // recent status without a live service; UNKNOWN means no status was ever stored.
        SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences("com.lorsalin.freeonline12.Audio71403.PlaylistManager", MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains("STATUS")) {
            // A stored string that is not a PlaylistStatus constant name makes Enum.valueOf throw
            // IllegalArgumentException.
            result = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * The field is assigned before the preferences write because broadcastError and the not-loaded
     * broadcast read it directly.
     */
    private void setStatus(PlaylistStatus s) {
        // Set service status in application's SharedPreferences
        this.status = s;
        SharedPreferences sharedPrefs = getSharedPreferences("com.lorsalin.freeonline12.Audio71403.PlaylistManager", MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString("STATUS", s.name());
                // commit persists synchronously on this thread, so the stored status is up to date
                // before the next broadcast.
                editor.commit();
            }
        }
    }
    
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Returns true if the service status is EXPANDING, false otherwise
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Based on the stored value, not the instance field, so the answer reflects the latest
     * recorded step, even one that has already finished.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        // Returns true if the service status is LOADING or EXPANDING, false otherwise
        PlaylistStatus localStatus = getStatus(contextWrapper);
        return (localStatus == PlaylistStatus.LOADING || localStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        // Returns true if the service status is SAVING or EXPANDING, false otherwise
        PlaylistStatus localStatus = getStatus(contextWrapper);
        return (localStatus == PlaylistStatus.SAVING || localStatus == PlaylistStatus.EXPANDING);
    }


    
    // Members used when getting/setting the current playlist
    
    static Playlist getPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * Supplies the playlist a later expand or save will use; successful loads and expands replace
     * it.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }


    
    // Constructor
    public Audio71403_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Audio71403_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        // Cancel loading in progress, unless the playlist is being saved
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
            // A running or pending store is marked cancelled unless the status is SAVING, which
            // lets an ongoing save complete.
            playlistStore.state = TaskState.CANCELLED;
        }
        // Cancel expansion in progress
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            // Any pending or running builder is cancelled regardless of status.
            expander.cancel();
        }
        super.onDestroy();
    }


    /**
     * Invoked on the worker thread for one queued intent at a time, so load, expand and save do
     * not overlap within one instance; unrecognised actions fall through with no effect.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before validating the filename, so an invalid request also
                // passes through this status.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The 24-hour default is used when no extra is sent; a value of zero or below
                // switches the age test off.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // If provided, load playlist from file, unless service has been cancelled or other error occurred
                if (!(filename == null || "".equals(filename))) {
                    final Playlist pl = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is tested before the result, so a loaded playlist is thrown
                    // away when a cancel came in during loading; the expander part checks whatever
                    // builder an earlier expand left on this instance.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // Cancelled by user
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // Including the filename lets receivers tie the error to the request they
                        // sent.
                        broadcastError(filename, null);
                    } else if (pl != null) {
                        // Notify clients load was ok
                        if (pl != null) {
                            // Use a LocalBroadcastManager if you don't need to broadcast outside the application
                            Intent bcastIntent = new Intent();
                            bcastIntent.setAction(ACTION_BCAST_PLAYLIST_LOADED);
                            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before broadcasting so receivers
                            // calling getPlaylist get the new one; the status is FRESH, set inside
                            // loadPlaylist.
                            currentPlaylist = pl;
                            bcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(bcastIntent);
                        }
                    } else {
                        // Notify clients file was not found or load failed
                        // Use a LocalBroadcastManager if you don't need to broadcast outside the application
                        Intent bcastIntent = new Intent();
                        bcastIntent.setAction(ACTION_BCAST_PLAYLIST_NOT_LOADED);
                        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Receivers learn the reason from the status: STALE, NOT_FOUND or
                        // ERROR_LOADING from loadPlaylist, or LOADING if the store failed without
                        // throwing.
                        bcastIntent.putExtra(EXTRA_STATUS, status.name());
                        bcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(bcastIntent);
                    }
                } else {
                    // Reached for a null or empty filename, before any store exists.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expand provided playlist
                Playlist pl = currentPlaylist;
                // Make sure there is a playlist to expand
                if (pl != null) {
                    // Saved up front so later failure broadcasts can still identify the playlist.
                    String pl_id = pl.getId();
                    // Absent resource-id extras become 0, and Resources.getStringArray throws
                    // NotFoundException for an id it cannot find.
                    int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    // Because a null filename is not equal to the empty string, a set save flag
                    // still triggers a save attempt, which savePlaylist then ends with
                    // ERROR_SAVING.
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    final boolean saveAfterExpanding
                        = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Expand playlist, unless service has been cancelled by user or other error occurred
                    final Playlist pl_expanded;
                    // Stops early, building nothing, if a cancel had already been received.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pl.getId());
                        return;
                    } else if (pl != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Assigning the builder to the field first means a main-thread cancel
                            // during the build can reach it.
                            expander = new PlaylistBuilder(pl.getId(), pl.getTitle());
                            if (expander != null) {
                                String[] files = resources.getStringArray(files_res_id);
                                String[] titles = resources.getStringArray(titles_res_id);
                                String[] descriptions = resources.getStringArray(descriptions_res_id);
                                String[] track_types = resources.getStringArray(track_types_res_id);
                                // The new playlist inherits id, title, play order, repeat mode and
                                // owner from the current one, uses AUTOMATIC load mode, and gets
                                // its tracks from the four resource arrays.
                                pl_expanded = expander
                                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                    .setPlayOrder(pl.getPlayOrder())
                                    .setRepeatMode(pl.getRepeatMode())
                                    .setOwner(pl.getOwner())
                                    .addTracks(files, titles, descriptions, track_types)
                                    .build();
                            } else {
                                pl_expanded = null;
                            }
                        } else {
                            pl_expanded = null;
                        }
                    } else {
                        pl_expanded = null;
                    }
                    // If the builder was cancelled, that outcome is reported even when build
                    // returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        // Expanding was cancelled by user
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pl_id);
                    } else if (pl_expanded != null) {
                        // Notify clients expanding worked
                        setStatus(PlaylistStatus.EXPANDED);
                        if (pl_expanded != null) {
                            // Use a LocalBroadcastManager if you don't need to broadcast outside the application
                            Intent bcastIntent = new Intent();
                            bcastIntent.setAction(ACTION_BCAST_PLAYLIST_EXPANDED);
                            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist becomes the expanded one before broadcasting;
                            // the broadcast holds only the id.
                            currentPlaylist = pl_expanded;
                            bcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl_expanded.getId());
                            sendBroadcast(bcastIntent);
                        }
                        // If directed so, save playlist to file system
                        if (saveAfterExpanding) {
                            // The save changes the status to SAVING and then to SAVED or
                            // ERROR_SAVING, and broadcasts separately after the expanded notice.
                            savePlaylist(pl_expanded, fileName);
                        }
                    } else {
                        // Notify clients expanding failed
                        // Use a LocalBroadcastManager if you don't need to broadcast outside the application
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, pl_id);
                    }
                } else {
                    // Without a current playlist there is no id, so only the status goes into the
                    // error broadcast.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // When it proceeds, savePlaylist sets SAVING once more; a null current playlist or
                // a null or empty filename leads to ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // No need to do anything (see onStartCommand below)
            }
        }
    }

    // Method to cancel the service (invoked by clients when sending a cancel intent)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Executed on the main thread ahead of queuing, which lets a cancel reach work still
        // running on the worker thread.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // A load checks this flag after loading, an expand before building.
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stop the service
                stopSelf();
            }
        }
        // Cancel intents are queued like any other, and in onHandleIntent they do nothing.
        return super.onStartCommand(intent, flags, startId);
    }
    
    
    /**
     * Saves pl to filename using a fresh PlaylistStore; it broadcasts PLAYLIST_SAVED on success
     * and otherwise records ERROR_SAVING and broadcasts an error.
     */
    private void savePlaylist(Playlist pl, String filename) {
        
        // Unless all three conditions hold, execution skips to the error handling at the end.
        if (pl != null && filename != null && !"".equals(filename)) {

            // Needed here too since an expand calls this method directly, and onDestroy checks for
            // SAVING to leave a running save alone.
            setStatus(PlaylistStatus.SAVING);
            // Create manager
            playlistStore = new PlaylistStore(pl);
            if (playlistStore == null) {
                return;
            }
            try {
                // Save store
                playlistStore.save(this, filename);
                // Cancellation during a save is reported as ERROR_SAVING, as saving has no
                // cancelled status of its own.
                if (playlistStore.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                    return;
                }
                setStatus(PlaylistStatus.SAVED);
                Intent bcastIntent = new Intent();
                bcastIntent.setAction(ACTION_BCAST_PLAYLIST_SAVED);
                bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                bcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(bcastIntent);
                // The early return keeps the success path away from the error tail, which only
                // invalid arguments or an IOException reach.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // An error has occurred
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
        
    }

    
    
    // Broadcast error message
    private void broadcastError(String filename, String playlistID) {

        // Use a LocalBroadcastManager if you don't need to broadcast outside the application
        Intent bcastIntent = new Intent();
        // The status is read from the field, so it must be set beforehand; filename and id extras
        // appear only when non-null, which gives load and save errors a filename and expand errors
        // an id.
        bcastIntent.setAction(ACTION_BCAST_ERROR);
        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            bcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        sendBroadcast(bcastIntent);

    }
    

    
    /*
     * Service constants ----------------------------------------------------------------------- START
     */

    // Package
    private static final String PACKAGE = "com.lorsalin.freeonline12";
    
    // Extras
    public static final String EXTRA_FILENAME = PACKAGE + ".PlaylistManager.extra.FILENAME";
    /**
     * These extra keys lack the class-specific segment used in the actions and broadcasts, so they
     * match the keys in Audio71402_PlaylistManager exactly.
     */
    public static final String EXTRA_PLAYLIST_ID = PACKAGE + ".PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID = PACKAGE + ".PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = PACKAGE + ".PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Since getLongExtra reads it, senders must put a long; the default below works out to 60 × 60
     * × 24 × 1000 = 86,400,000 ms.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = PACKAGE + ".PlaylistManager.extra.STATUS";
    
    // Default max age when loading a playlist:  24 hours
    public static final long DEFAULT_MAX_AGE_MILLISECS = 60L * 60L * 24L * 1000L;
    
    // Actions
    private static final String ACTION_LOAD = PACKAGE + ".Audio71403.PlaylistManager.action.LOAD";
    /**
     * Only ACTION_CANCEL among the actions is public, so other classes can name just that one
     * through this class.
     */
    private static final String ACTION_EXPAND = PACKAGE + ".Audio71403.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = PACKAGE + ".Audio71403.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = PACKAGE + ".Audio71403.PlaylistManager.action.CANCEL";

    // Broadcasts
    private static final String ACTION_BCAST_PLAYLIST_LOADED = PACKAGE + ".Audio71403.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Broadcasts are sent with CATEGORY_DEFAULT added; ACTION_BCAST_ERROR is the only public
     * broadcast name here.
     */
    private static final String ACTION_BCAST_PLAYLIST_NOT_LOADED = PACKAGE + ".Audio71403.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_BCAST_PLAYLIST_EXPANDED = PACKAGE + ".Audio71403.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_BCAST_PLAYLIST_SAVED = PACKAGE + ".Audio71403.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_BCAST_ERROR = PACKAGE + ".Audio71403.PlaylistManager.broadcast.ERROR";
    
    /*
     * Service constants ----------------------------------------------------------------------- END
     */
    

}
