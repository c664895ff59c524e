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
 * A manager for the playlist used in the audio feature. 
 * It executes tasks:
 * - load a playlist from a file,
 * - expand a minimal playlist to a full (default) one, to be saved to a file,
 * - save a full playlist to a file.
 * 
 * The manager can also be cancelled while it is working on a task.
 * It also has static methods to obtain the status of the manager and the playlist.
 * 
 * When a task of the manager is ready, a broadcast is sent 
 * that might be intercepted by an activity.
 * All tasks are executed in the background. 
 * A manager task is ongoing as long as its status shows one of the following:
 * - LOADING when loading a playlist,
 * - EXPANDING when expanding a minimal playlist,
 * - SAVING when saving a full playlist.
 * 
 * The manager sends the following broadcasts while it works:
 * - when a playlist has been loaded,
 * - when a playlist has been expanded to a full playlist,
 * - when a full playlist has been saved,
 * - when loading a playlist has been cancelled,
 * - when expanding a minimal playlist has been cancelled,
 * - when loading was not possible anymore,
 * - when expanding was not possible anymore.
 * 
 * Most tasks are implemented in other classes.
 */
public class Audio71401_PlaylistManager extends IntentService {
    /**
     * Shared by all instances and by the static accessors. It is replaced only after a successful
     * LOAD or EXPAND, or through setCurrentPlaylist, so a failed task keeps the previous playlist.
     */
    private static Playlist currentPlaylist;
    /**
     * Set on the main thread by onStartCommand and read on the worker thread by onHandleIntent,
     * hence volatile. It is never cleared, so it lasts for the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Replaced by each load and save; onStartCommand and onDestroy cancel the running task through
     * this field.
     */
    private volatile PlaylistStore storage;
    private volatile PlaylistBuilder expander;
    /**
     * In-memory copy of the persisted status, read by broadcastError and onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Constructor of PlaylistManager.
     */
    public Audio71401_PlaylistManager() {
        super("Audio71401_PlaylistManager");
    }
    
    /**
     * Return the current, full playlist for external display
     * @return The current, full playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads a playlist from a file with a given filename
     * in a folder for data of the current context (i.e., activity),
     * subject to a maximum age.
     * @param filename - filename of file to be loaded
     * @param maxage_millisecs - maximum age of playlist to be loaded (in milliseconds)
     * @return A playlist if loading was successful, i.e., 
     * if there is one in the file and if it has not passed its expiration time; 
     * otherwise null
     */
    private Playlist loadPlaylist(String filename, long maxage_millisecs) {
        Playlist result = null;

        // Load saved playlist from file with given filename in folder for current context
        storage = new PlaylistStore();
        if (storage != null) {
            try {
                // The time is taken before loading, so the duration of the read is not counted in
                // the playlist's age.
                long nowMillis = System.currentTimeMillis();
                storage.load(this, filename);
                // A load that was cancelled or failed without throwing sets no status and returns
                // null, so the caller's LOADING remains.
                if (!storage.isCancelled() && !storage.isFailed()) {
                    long millisecsSinceSave = nowMillis - storage.timestamp;
                    // Zero or less means no age limit. With the default of 86,400,000 ms, a save
                    // 25 hours old gives 90,000,000 ms and is STALE. A negative age, from a save
                    // time later than now, is STALE too.
                    if (maxage_millisecs <= 0
                            || (millisecsSinceSave >= 0
                            && millisecsSinceSave <= maxage_millisecs)) {
                        result = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException, its superclass, so a missing file is reported as
                // NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Return the status of the PlaylistManager, depending on the last operation
     * @param context - the current context (activity)
     * @return The status of the PlaylistManager
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // Reads the persisted status, so any component can call it without a running service. The
        // last written value stays after the service stops, so it does not show that a task is
        // running now.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.lorsalin.freeonline12.Audio71401.PlaylistManager", 
                Context.MODE_PRIVATE
                );
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                // valueOf throws if the stored text is not a PlaylistStatus constant name.
                result = PlaylistStatus.valueOf(prefs.getString("STATUS", 
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }
    
    /**
     * Set the full playlist after an external build action.
     * A full playlist is required as a basis for saving the playlist to a file
     * @param playlist The playlist that has been built
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves a playlist to a file with a given filename
     * in a folder for data of the current context (i.e., activity).
     * @param playlist - the playlist to be saved
     * @param filename - filename of file to be saved
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips saving and ends in ERROR_SAVING below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            
            // Save playlist to file with given filename in folder for current context
            storage = new PlaylistStore(playlist);
            if (storage != null) {
                try {
                    storage.save(this, filename);
                    if (storage.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_SAVING);
                        broadcastError(filename, null);
                        return;
                    }
                    
                    // Reached only when save was not cancelled and did not throw; the early return
                    // leaves the error path for rejected input and an IOException.
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction(
                            "com.lorsalin.freeonline12.Audio71401.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(
                            "com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", 
                            filename);
                    sendBroadcast(intent);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Covers rejected input and an IOException alike. A null filename is left out of the error
        // broadcast.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Set the status of the PlaylistManager, for external querying of its status.
     * @param newStatus The new status of the PlaylistManager
     */
    private void setStatus(PlaylistStatus newStatus) {
        // Persisted in a preferences file separate from Audio71400_PlaylistManager's, so the two
        // managers' statuses do not overwrite each other.
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(
                "com.lorsalin.freeonline12.Audio71401.PlaylistManager", 
                Context.MODE_PRIVATE
                );
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                // commit writes synchronously, so getStatus sees the value right away; its boolean
                // result is ignored.
                editor.commit();
            }
        }
    }
    
    /**
     * When the PlaylistManager cannot do something, it broadcasts the error message.
     * @param filename - The filename associated with the error message
     * @param playlistId - The playlist ID associated with the error message
     */
    private void broadcastError(String filename, String playlistId) {
        // The status is taken from the field, so setStatus has to run first.
        Intent intent = new Intent();
        intent.setAction(
                "com.lorsalin.freeonline12.Audio71401.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
                "com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", 
                status.name());
        if (filename != null) {
            intent.putExtra(
                "com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", 
                filename);
        }
        if (playlistId != null) {
            intent.putExtra(
                    "com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", 
                    playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Returns true if the PlaylistManager is currently expanding a playlist
     * @param context - the current context (activity)
     * @return whether the PlaylistManager is currently expanding a playlist
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true if the PlaylistManager is currently loading or expanding a playlist
     * @param context - the current context (activity)
     * @return whether the PlaylistManager is currently loading or expanding a playlist
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true if the PlaylistManager is currently saving or expanding a playlist
     * @param context - the current context (activity)
     * @return whether the PlaylistManager is currently saving or expanding a playlist
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * On creation of the manager
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * On destruction of the manager: Release all system resources associated with it
     */
    @Override
    public void onDestroy() {
        // Do not force stop of manager while saving, 
        // so that the playlist is eventually properly saved in the storage file
        if (status != PlaylistStatus.SAVING) {
            // While SAVING, the storage task is left to finish writing the file. In any other
            // status, a pending or running storage task is marked CANCELLED.
            if (storage != null) {
                if (storage.isPending() || storage.isRunning()) {
                    // If the storage is currently not stopped, force it to stop
                     storage.state = TaskState.CANCELLED;
                }
            }
        }
        // The expander is cancelled in every status, including SAVING.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                // If the expander is currently not stopped, force it to stop
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * On receiving an Intent to perform actions in the background
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.lorsalin.freeonline12.Audio71401.PlaylistManager.action.LOAD"
                    .equals(action)) {
                // Set first, so isLoadingOrExpanding is true until an outcome replaces it.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(
                        "com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
                long maxage_millisecs = intent.getLongExtra(
                        "com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        1000 * 60 * 60 * 24
                        ); // One day is default value
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxage_millisecs);

                    // Cancellation takes priority over a playlist that was already read; that
                    // playlist is dropped and currentPlaylist is kept.
                    if (cancelled 
                        || (storage != null && storage.isCancelled()) 
                        || (expander != null && expander.isCancelled())
                        ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "com.lorsalin.freeonline12.Audio71401.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before sending, so receivers calling getCurrentPlaylist get
                            // the loaded playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(
                                    "com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", 
                                    filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Reached for STALE, NOT_FOUND, ERROR_LOADING, or a silent failure that
                        // left LOADING; the status extra distinguishes them.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(
                                "com.lorsalin.freeonline12.Audio71401.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(
                                "com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", 
                                status.name());
                        broadcastIntent.putExtra(
                                "com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", 
                                filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if ("com.lorsalin.freeonline12.Audio71401.PlaylistManager.action.EXPAND"
                    .equals(action)) {
                // EXPAND needs a playlist already in memory from LOAD or setCurrentPlaylist.
                // Without one, it ends in ERROR_EXPANDING with no ID.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist originalPlaylist = currentPlaylist;
                Playlist playlist = null;
                String original_playlist_id = null;
                int files_res_id = 0;
                int titles_res_id = 0;
                int descriptions_res_id = 0;
                int trackTypes_res_id = 0;
                String filename = null;
                boolean save_after_expanding = false;
                if (originalPlaylist != null) {
                    original_playlist_id = originalPlaylist.getId();
                    // A missing ID extra stays 0, which getStringArray cannot resolve, so all four
                    // arrays are required.
                    files_res_id = intent.getIntExtra(
                            "com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID",
                            0);
                    titles_res_id = intent.getIntExtra(
                            "com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID",
                            0);
                    descriptions_res_id = intent.getIntExtra(
                            "com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0);
                    trackTypes_res_id = intent.getIntExtra(
                            "com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0);
                    filename = intent.getStringExtra(
                            "com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
                    // Only an empty string turns saving off. A null filename passes, and
                    // savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        save_after_expanding = intent.getBooleanExtra(
                                "com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
                                false);
                    }
                    
                    // A cancel received before this point skips building.
                    if (cancelled) {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.getId());
                    } else if (originalPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistBuilder(
                                    originalPlaylist.getId(), 
                                    originalPlaylist.getTitle());
                            if (expander != null) {
                                String[] files = res.getStringArray(files_res_id);
                                String[] titles = res.getStringArray(titles_res_id);
                                String[] descriptions = res.getStringArray(
                                        descriptions_res_id);
                                String[] suitableTrackTypes = res.getStringArray(
                                        trackTypes_res_id);
                                // Load mode, play order, repeat mode and owner come from the original;
                                // only the tracks come from resources.
                                playlist = expander
                                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                        .setPlayOrder(originalPlaylist.getPlayOrder())
                                        .setRepeatMode(originalPlaylist.getRepeatMode())
                                        .setOwner(originalPlaylist.getOwner())
                                        .addTracks(files, titles, descriptions, suitableTrackTypes)
                                        .build();
                            }
                        }
                    } else {
                        playlist = null;
                    }
                    
                    // Checked after the build, so a cancel during it discards even a built
                    // playlist.
                    if (cancelled || (expander != null && expander.isCancelled())) {
                        if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, original_playlist_id);
                        }
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "com.lorsalin.freeonline12.Audio71401.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending, so getCurrentPlaylist returns the expanded
                            // playlist to receivers.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(
                                    "com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", 
                                    playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        
                        // The expanded broadcast is sent before saving and stands even if the save
                        // fails. The status then moves to SAVING and then to SAVED or
                        // ERROR_SAVING.
                        if (save_after_expanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, original_playlist_id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.lorsalin.freeonline12.Audio71401.PlaylistManager.action.SAVE"
                    .equals(action)) {
                // Makes isSavingOrExpanding true at once. savePlaylist turns it into ERROR_SAVING
                // when there is no playlist or filename.
                setStatus(PlaylistStatus.SAVING);
                
                savePlaylist(
                        currentPlaylist,
                        intent.getStringExtra(
                                "com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME")
                                );
            } else if ("com.lorsalin.freeonline12.Audio71401.PlaylistManager.action.CANCEL"
                    .equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Cease operations of the PlaylistManager
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before queuing, so a cancel reaches a task already running
        // on the worker thread.
        if (intent != null 
                && "com.lorsalin.freeonline12.Audio71401.PlaylistManager.action.CANCEL"
                    .equals(intent.getAction())
                    ) {
            cancelled = true;
            // Unlike onDestroy, this cancels the storage task even during SAVING.
            if (storage != null) {
                // Cancel the storage operation
                storage.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                // Cancel the expander operation
                expander.cancel();
            }
            stopSelf();
        }
        // The cancel intent is still queued; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
