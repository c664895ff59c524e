/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread. A
 * cancel request is handled earlier, on the main thread in onStartCommand: it sets a volatile flag
 * and marks whichever storage and builder tasks exist. Each step records its progress through
 * setStatus, in the volatile field and in a private SharedPreferences file, so the static helpers
 * can read the last status from any component. Results are announced by default-category
 * broadcasts. The static currentPlaylist links the requests: load and expand replace it, while
 * expand and save read it, so expanding needs an earlier load or setCurrentPlaylist.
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
 * Loads, expands and saves playlists in a sequential background thread,
 * broadcasts the outcome of each request and keeps the current playlist,
 * which may be used by callers.
 * 
 * Cancelling sets a flag and marks the running storage and expansion tasks
 * as cancelled.
 */
public class Audio71419_PlaylistManager extends IntentService {

    /* Playlist Manager Intent actions: LOAD, SAVE, etc. */
    public static final String ACTION_LOAD =
            "com.lorsalin.freeonline12.Audio71419.PlaylistManager.action.LOAD";
    /**
     * Saves whatever currentPlaylist holds when the request is handled, under the name in
     * EXTRA_FILENAME.
     */
    public static final String ACTION_SAVE =
            "com.lorsalin.freeonline12.Audio71419.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND =
            "com.lorsalin.freeonline12.Audio71419.PlaylistManager.action.EXPAND";
    /**
     * Handled in onStartCommand before queuing; once it reaches onHandleIntent it has no effect.
     */
    protected static final String ACTION_CANCEL =
            "com.lorsalin.freeonline12.Audio71419.PlaylistManager.action.CANCEL";

    /* Playlist Manager Intent broadcasts: for successful operations or errors. */
    protected static final String BROADCAST_ERROR =
            "com.lorsalin.freeonline12.Audio71419.PlaylistManager.broadcast.ERROR";
    /**
     * Sent only after a load that was not cancelled and produced a playlist; it carries
     * EXTRA_FILENAME.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.lorsalin.freeonline12.Audio71419.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.lorsalin.freeonline12.Audio71419.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Carries EXTRA_FILENAME and EXTRA_STATUS, the status left by loadPlaylist, such as STALE,
     * NOT_FOUND or ERROR_LOADING.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.lorsalin.freeonline12.Audio71419.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Carries the expanded playlist's id in EXTRA_PLAYLIST_ID rather than a file name.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.lorsalin.freeonline12.Audio71419.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /* Intent parameters. */
    protected static final String EXTRA_FILENAME =
            "com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME";
    /**
     * Limit in milliseconds; a value of zero or below disables the staleness check in
     * loadPlaylist.
     */
    protected static final String EXTRA_MAX_AGE_MILLISECS =
            "com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Holds PlaylistStatus.name() of the status field when the broadcast is built.
     */
    protected static final String EXTRA_STATUS = 
    		"com.lorsalin.freeonline12.PlaylistManager.extra.STATUS";
    
    /* Intent parameters for playlist expansion */
    protected static final String EXTRA_PLAYLIST_ID = 
    		"com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Boolean, read with a default of false.
     */
    protected static final String EXTRA_SAVE_AFTER_EXPANDING = 
    		"com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * This extra and the three after it carry string-array resource ids, each read with a default
     * of 0.
     */
    protected static final String EXTRA_FILES_RES_ID = 
    		"com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID";
    protected static final String EXTRA_TITLES_RES_ID = 
    		"com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID";
    protected static final String EXTRA_DESCRIPTIONS_RES_ID = 
    		"com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    protected static final String EXTRA_TRACK_TYPES_RES_ID = 
    		"com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /* State-related fields. */
    private volatile boolean cancelled;
    /**
     * Each load and save replaces it, and onStartCommand and onDestroy read it on the main thread;
     * volatile makes the worker's latest assignment visible there.
     */
    private volatile PlaylistStore storage;
    /**
     * Only the expand branch assigns it, and the value persists into later requests of this
     * instance.
     */
    private volatile PlaylistBuilder expander;
    /**
     * In-memory copy of the last status, read by onDestroy and by the error broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Being static, it outlives the service instance and is reachable through the static
     * accessors.
     */
    private static Playlist currentPlaylist;

    
    /**
     * Constructor
     */
    public Audio71419_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio71419_PlaylistManager");
    }

    
    /**
     * onCreate
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * onStartCommand
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        /* Handle cancellations here, before the intent is queued. */
        if (intent != null) {
            // Runs on the main thread, possibly while the worker is busy with an earlier intent;
            // the volatile fields carry the cancellation across.
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Never cleared in this class, so later loads and expands on this instance are
                // reported as cancelled.
                cancelled = true;
                if (storage != null) {
                    // Sets the state directly so the storage.isCancelled() checks in loading and
                    // saving can observe it.
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // Stopping leads to onDestroy, which again cancels pending or running tasks.
                stopSelf();
            }
        }
        // All intents, cancel included, are still passed to IntentService, which queues them for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Executes on the single worker thread, one intent at a time; intents with other actions fall
     * through untouched.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                
                // Set before validating the name, so the persisted status reads LOADING throughout
                // the request.
                setStatus(PlaylistStatus.LOADING);
                String fileName =
                        intent.getStringExtra(EXTRA_FILENAME);
                // The default is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
                long maxAge =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);

                // Null and empty both fail; with a null name the error broadcast omits
                // EXTRA_FILENAME.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    /* Load the playlist if its file is valid and fresh enough. */
                    Playlist newPlaylist = loadPlaylist(fileName, maxAge);
                    // Cancellation takes precedence, so a successfully loaded playlist is
                    // discarded. A cancelled builder left from an earlier expand also triggers
                    // this branch.
                    if (cancelled
                            || (storage != null && storage.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (newPlaylist != null) {

                        /* Notify of playlist load success. */
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared playlist is replaced only here, on success; status remains
                        // FRESH from loadPlaylist.
                        currentPlaylist = newPlaylist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                        sendBroadcast(broadcastIntent);
                    } else {
                        /* Broadcast errors. */
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // At this point status holds loadPlaylist's verdict; this broadcast is
                        // distinct from BROADCAST_ERROR.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                        sendBroadcast(broadcastIntent);
                    }

                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion starts from currentPlaylist, so it relies on a previous load, expand
                // or setCurrentPlaylist.
                setStatus(PlaylistStatus.EXPANDING);
                // A local copy keeps this request on one playlist even if the static field
                // changes.
                Playlist playlistToExpand = currentPlaylist;
                Playlist expandedPlaylist = null;
                String playlistId = null;
                if (playlistToExpand != null) {
                    playlistId = playlistToExpand.getId();
                    int playlistFilesResource =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int playlistTitlesResource =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int playlistDescriptionsResource =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int playlistTrackTypesResource =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName =
                            intent.getStringExtra(EXTRA_FILENAME);
                    // Requires the flag and a non-empty name; a null name passes this check but is
                    // turned away by savePlaylist with ERROR_SAVING.
                    boolean saveAfter = !"".equals(fileName)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Returning here skips building, leaving expander at its previous value.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                        return;
                    } else {
                        /* Expand playlist. */
                        Resources res = null;
                        // The builder goes into the expander field before addTracks and build run,
                        // so a cancel during building can reach it.
                        if (playlistToExpand != null && (res = getResources()) != null
                                && (expander =
                                        new PlaylistBuilder(playlistToExpand.getId(),
                                                playlistToExpand.getTitle())) != null) {
                            /* Track data from the resource arrays. */
                            String[] fileNames =
                                    res.getStringArray(playlistFilesResource);
                            String[] titles =
                                    res.getStringArray(playlistTitlesResource);
                            String[] descriptions =
                                    res.getStringArray(playlistDescriptionsResource);
                            String[] trackTypes =
                                    res.getStringArray(playlistTrackTypesResource);

                            /* Copy the properties of the current playlist. */
                            PlaylistBuilder builder =
                                    expander.setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                            .setPlayOrder(playlistToExpand.getPlayOrder())
                                            .setRepeatMode(playlistToExpand.getRepeatMode())
                                            .setOwner(playlistToExpand.getOwner());

                            /* Expand the playlist. */
                            expandedPlaylist =
                                    builder.addTracks(fileNames, titles, descriptions,
                                            trackTypes)
                                            .build();
                        }
                    }

                    // Evaluated after build: a cancel that arrived while building discards the
                    // result and leaves currentPlaylist unchanged.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {

                        /* Success. */
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {

                            /* Notify of playlist expansion. */
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Updated before the broadcast, so receivers calling
                            // getCurrentPlaylist get the expanded playlist.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        /* Save only after a successful expansion. */
                        if (saveAfter) {
                            // Saving happens within this request, moving status from EXPANDED
                            // through SAVING to SAVED or ERROR_SAVING, with a second broadcast
                            // after the expanded one.
                            savePlaylist(expandedPlaylist, fileName);
                        }

                    } else {
                        // Reached when build returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // There was no current playlist; playlistId is null, so only the status goes
                    // out in the error broadcast.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again, or ERROR_SAVING when the playlist or the name is
                // missing.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                /* Cancellations are handled in onStartCommand. */
            }
        }
    }

    /**
     * The storage task is spared while status is SAVING; a pending or running builder is cancelled
     * regardless.
     */
    @Override
    public void onDestroy() {
        /* Cancel unfinished tasks, except while saving. */
        if (status != PlaylistStatus.SAVING &&
                storage != null && (storage.isPending() ||
                        storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Gets the current playlist, as last loaded or expanded.
     * 
     * @return the current Playlist instance, or null if none was set.
     */
    static Playlist getCurrentPlaylist() {
        // Static and usable without a service instance; it is null until something has stored a
        // playlist.
        return currentPlaylist;
    }

    /**
     * Uses the persisted status, so the answer reflects the last setStatus call even after the
     * service has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        return PlaylistStatus.EXPANDING
                .equals(getStatus(context));
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = getStatus(context);
        return PlaylistStatus.LOADING
                .equals(currentStatus)
                || PlaylistStatus.EXPANDING.equals(currentStatus);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = getStatus(context);
        return PlaylistStatus.SAVING
                .equals(currentStatus)
                || PlaylistStatus.EXPANDING.equals(currentStatus);
    }

    /**
     * Gets the last request's process status value. 
     * 
     * @param context the caller context in which to retrieve the status.
     * @return the request status, if previously set, or UNKNOWN otherwise.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // UNKNOWN remains when no STATUS key exists.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This name must equal the one in setStatus, or the lookup always yields UNKNOWN.
        SharedPreferences prefs =
                context.getSharedPreferences(
                        "com.lorsalin.freeonline12.Audio71419.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // The stored string is always a name() written by setStatus, so valueOf restores the
            // same constant.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Sets the current playlist. 
     * 
     * @param playlistToExpand the playlist to set to the current one, for 
     *            client retrieval.
     */
    static void setCurrentPlaylist(Playlist playlistToExpand) {
        // Lets callers provide the playlist a later expand or save request will work on.
        currentPlaylist = playlistToExpand;
    }

    /**
     * Yields null after a cancellation, failure, staleness, a missing file or an I/O error. A
     * cancellation or failure without an exception leaves status at LOADING; the caller chooses
     * the broadcast.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist newPlaylist = null;
        // A new store per load replaces the old one, so cancel targets the load in progress.
        storage = new PlaylistStore();
        if (storage != null) {
            try {
                // Captured before reading, so the age is measured from the request's start.
                long tBegin = System.currentTimeMillis();
                storage.load(this, fileName);

                /*
                 * Ensure storage status is valid (rather than
                 * cancelled or with errors).
                 */
                if (storage != null && (storage.isCancelled() || storage.isFailed())) {
                    newPlaylist = null;
                } else {
                    /* Check STALENESS. */
                    long tAge = tBegin - storage.timestamp;
                    // Example: maxAge 86,400,000 and a timestamp 90,000,000 ms before tBegin give
                    // tAge 90,000,000 > maxAge, so the result is STALE. A timestamp after tBegin
                    // gives a negative age and is stale too.
                    if (maxAge > 0 && (tAge < 0 || tAge > maxAge)) {
                        /* Cache retrieval failure. */
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        /*
                         * Cache retrieval success (subject to validation and
                         * age check, above).
                         */
                        newPlaylist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnf) {
                // This catch must stay ahead of the IOException one, because FileNotFoundException
                // extends IOException.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return newPlaylist;
    }

    /**
     * Shared by SAVE requests and by expand with save-after set; the outcome is reported through a
     * status change and a broadcast.
     */
    private void savePlaylist(Playlist playlistToSave, String fileName) {

        Playlist expandedPlaylist = playlistToSave;
        if (expandedPlaylist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            /* Save playlist to disk. */
            setStatus(PlaylistStatus.SAVING);
            // The new store replaces storage, so cancellation and onDestroy apply to this save.
            storage = new PlaylistStore(expandedPlaylist);
            try {
                if (storage != null) {
                    storage.save(this, fileName);
                    // A cancelled save is reported as ERROR_SAVING, as there is no
                    // cancelled-saving status.
                    if (storage.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_SAVING);
                        broadcastError(fileName, null);
                        return;
                    }
                    setStatus(PlaylistStatus.SAVED);
                    /* Notify of playlist saving. */
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(broadcastIntent);
                }
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    /**
     * Sets the status of the current process.
     *  
     * @param newStatus The new status to set.  
     */
    private void setStatus(PlaylistStatus newStatus) {
        // Updates the field, then persists it. commit blocks until written; all callers run on the
        // worker thread via onHandleIntent.
        status = newStatus;
        SharedPreferences prefs =
                getSharedPreferences(
                        "com.lorsalin.freeonline12.Audio71419.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts errors.
     *  
     * @param fileName the playlist file name, or null
     * @param playlistId the playlist id, or null
     */
    private void broadcastError(String fileName, String playlistId) {

        // EXTRA_STATUS is taken from the status field, so callers set the status first.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        // Missing values are simply omitted from the intent.
        if (fileName != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }
}
