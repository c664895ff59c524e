package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves the current playlist on the IntentService worker thread, one intent at
 * a time. The status is mirrored into shared preferences under a name specific to this class, so
 * other components can poll it without binding to the service.
 */
public class Audio71429_PlaylistManager extends IntentService {
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and cancel whatever
     * store or builder the worker thread last assigned here.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistBuilder playlistExpander;
    // The current playlist, which is either loaded from storage or expanded from resource arrays.
    private static Playlist currentPlaylist;
    // Has somebody told us to cancel the current playlist loading or expanding?
    private volatile boolean cancelled;
    /**
     * Error and not-loaded broadcasts report this field, so each path calls setStatus before
     * broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    
    public Audio71429_PlaylistManager() {
        // The name passed to the superclass names the worker thread.
        super("Audio71429_PlaylistManager");
    }


    /**
     * A getter to return the current Playlist
     * @return The current Playlist
     */
    static Playlist getCurrentPlaylist() {
        // Static, so the playlist outlives each service instance and is shared with every caller
        // in the process.
        return currentPlaylist;
    }

    /**
     * A setter to replace the current Playlist
     * @param playlist The new current Playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Loads the playlist from the specified location in internal storage into memory.
     * @param inputFileName In internal storage, the name of the file to load.
     * @param maxAgeInMillisecs The number of milliseconds old that the playlist can be for it to be considered fresh.
     * If it's older than this, it will be flagged as "stale" and not loaded.  A value of zero or less disables the check.
     * @return The newly-loaded Playlist, or null if none was loaded.
     */
    private Playlist loadPlaylist(String inputFileName, long maxAgeInMillisecs) {

        // The new Playlist to return, which will remain null if the load operation failed.
        Playlist newPlaylist = null;

        // A fresh store per load, so a CANCEL or onDestroy marks the store of the running
        // operation.
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The clock is read before loading, so the time spent reading the file does not
                // count toward the age.
                long currentTimeMillisecs = System.currentTimeMillis();
                playlistStore.load(this, inputFileName);
                // A store that is cancelled or failed without throwing leaves the status at
                // LOADING and returns null.
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    // With the default limit of 86400000 ms (one day), a timestamp 90000000 ms old
                    // is STALE. A timestamp in the future gives a negative age and is also STALE,
                    // unless the check is disabled.
                    long ageInMillisecs = currentTimeMillisecs - playlistStore.timestamp;
                    if (maxAgeInMillisecs <= 0 || (ageInMillisecs >= 0 && ageInMillisecs <= maxAgeInMillisecs)) {
                        newPlaylist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch must stay ahead of the IOException catch, since FileNotFoundException
                // is a subclass; reordering fails to compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return newPlaylist;
    }

    /**
     * Reads the Playlist Manager status from the shared preferences it is stored in.
     * @param activityContext The context whose shared preferences are read.
     * @return The status of the Playlist Manager, or UNKNOWN if none was stored.
     */
    static PlaylistStatus readStatus(ContextWrapper activityContext) {
        // UNKNOWN is returned when nothing has been stored yet.
        PlaylistStatus returnStatus = PlaylistStatus.UNKNOWN;

        // The preferences name and key must match setStatus exactly, or every read falls back to
        // UNKNOWN.
        SharedPreferences prefs = activityContext.getSharedPreferences("com.lorsalin.freeonline12.Audio71429.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // valueOf throws IllegalArgumentException for a name that is no PlaylistStatus
            // constant, so renaming a constant breaks reading values already stored.
            returnStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return returnStatus;
    }

    /**
     * Saves the input playlist into internal storage.
     * If there is any problem saving, or the input playlist or file name is missing, this will result in an
     * "Error Saving" status and an error broadcast.
     * @param playlistToSave The current playlist that we want to save
     * @param outputFileName The name to save the input playlist as in the app's internal storage.
     */
    private void savePlaylist(Playlist playlistToSave, String outputFileName) {
        // A null playlist, or a null or empty name, ends as ERROR_SAVING; a null name leaves the
        // FILENAME extra off the error broadcast.
        if (playlistToSave == null || outputFileName == null || "".equals(outputFileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(outputFileName, null);
            return;
        }

        // SAVING keeps onDestroy from cancelling the store while it writes.
        setStatus(PlaylistStatus.SAVING);

        playlistStore = new PlaylistStore(playlistToSave);
        if (playlistStore != null) {
            try {
                playlistStore.save(this, outputFileName);
                // SAVED is stored before PLAYLIST_SAVED is sent, so receivers that read the status
                // see it.
                setStatus(PlaylistStatus.SAVED);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71429.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", outputFileName);
                sendBroadcast(broadcastIntent);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(outputFileName, null);
            }
        }
    }

    /**
     * Stores the given playlist status into shared preferences, so that it can be read cheaply from elsewhere.
     * @param status The current playlist status
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first because broadcastError reads it. commit writes synchronously, so
        // a readStatus call after the following broadcast sees the new value.
        this.status = status;

        SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.Audio71429.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the current status field, so callers set the status first.
     * FILENAME and PLAYLIST_ID are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71429.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null) broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(broadcastIntent);
    }

    /**
     * A quick, cheap way to know if the playlist manager is currently expanding a playlist
     * @param activityContext The context whose shared preferences are read.
     * @return Whether the stored status is EXPANDING.
     */
    static boolean isExpanding(ContextWrapper activityContext) {
        // This reads the last stored value, which persists after the service stops until the next
        // setStatus.
        return readStatus(activityContext) == PlaylistStatus.EXPANDING;
    }

    /**
     * A quick, cheap way to know if the playlist manager is busy loading or expanding a playlist
     * @param activityContext The context whose shared preferences are read.
     * @return Whether the stored status is LOADING or EXPANDING.
     */
    static boolean isLoadingOrExpanding(ContextWrapper activityContext) {
        // Same stored value as isExpanding; a run that ended without a later setStatus still reads
        // as busy.
        PlaylistStatus status = readStatus(activityContext);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * A quick, cheap way to know if the playlist manager is busy saving or expanding a playlist
     * @param activityContext The context whose shared preferences are read.
     * @return Whether the stored status is SAVING or EXPANDING.
     */
    static boolean isSavingOrExpanding(ContextWrapper activityContext) {
        // SAVING is also set by the SAVE action and by a save after expanding.
        PlaylistStatus status = readStatus(activityContext);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancel a store operation in progress, unless we're in the middle of saving a playlist.
        if (status != PlaylistStatus.SAVING) {
            // Marking the store CANCELLED is what isCancelled reports to the load path in
            // onHandleIntent.
            if (playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        // Cancel any expanding in progress.
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            // The expand path checks isCancelled after build and discards the result.
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * This method runs in a background thread.  Depending on the Intent action and extras payload,
     * it processes the request one way or another:
     * 1) LOAD (extras FILENAME and MAX_AGE_MILLISECS):
     *    Loads the playlist from FILENAME, checking that it's not too old, makes it the current playlist and
     *    broadcasts PLAYLIST_LOADED, or broadcasts PLAYLIST_NOT_LOADED if nothing was loaded.
     * 2) EXPAND (extras FILES_RES_ID, TITLES_RES_ID, DESCRIPTIONS_RES_ID, TRACK_TYPES_RES_ID, FILENAME and
     *    SAVE_AFTER_EXPANDING):
     *    Expands the current playlist from the given resource arrays, makes it the current playlist, broadcasts
     *    PLAYLIST_EXPANDED and optionally saves it to FILENAME.
     * 3) SAVE (extra FILENAME):
     *    Saves the current playlist to FILENAME and broadcasts PLAYLIST_SAVED.
     * 4) CANCEL: handled in onStartCommand().
     * Failures and cancellations are reported with an ERROR broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.lorsalin.freeonline12.Audio71429.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String INPUT_FILENAME = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
                // Without the extra, the limit is 86400000 ms (24 hours). Zero or a negative value
                // accepts any age.
                final long MAX_AGE_MILLISECS = intent.getLongExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty name ends as ERROR_LOADING without touching storage.
                if (INPUT_FILENAME ==  null || "".equals(INPUT_FILENAME)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(INPUT_FILENAME, null);
                    return;
                }
                Playlist newPlaylist = loadPlaylist(INPUT_FILENAME, MAX_AGE_MILLISECS);


                // Only deal with the loaded playlist if the user hasn't cancelled the loading
                if (!cancelled && (playlistStore == null || !playlistStore.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
                    // cancelled is never cleared in this instance, so after a CANCEL every later
                    // LOAD it handles ends as CANCELLED_LOADING.
                    if (newPlaylist != null) {
                        if (newPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71429.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced before the broadcast, so receivers
                            // calling getCurrentPlaylist get the new one.
                            setCurrentPlaylist(newPlaylist);
                            broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", INPUT_FILENAME);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71429.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // STATUS here is NOT_FOUND, STALE, ERROR_LOADING, or LOADING when the
                        // store was cancelled or failed without throwing.
                        broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", INPUT_FILENAME);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(INPUT_FILENAME, null);
                }
            } else if ("com.lorsalin.freeonline12.Audio71429.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlistToExpand = getCurrentPlaylist();
                if (playlistToExpand != null) {
                    //
                    // Save some of the variables we'll need throughout the expanding operation
                    //
                    final String EXPANDED_PLAYLIST_ID = playlistToExpand.getId();
                    // All four array ids must be sent. The default 0 names no resource, and
                    // getStringArray throws Resources.NotFoundException for it.
                    final int FILES_RES_ID = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int TITLES_RES_ID = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int DESCRIPTIONS_RES_ID = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int TRACK_TYPES_RES_ID = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String OUTPUT_FILENAME = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
                    final boolean SAVE_AFTER_EXPANDING = !"".equals(OUTPUT_FILENAME) && intent.getBooleanExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist newExpandedPlaylist = null;


                    // Set by a CANCEL handled in onStartCommand on the main thread.
                    if (cancelled) {
                        //
                        // In case we know we're supposed to cancel/stop, don't even bother trying to expand.
                        //
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                        return;
                    } else if (playlistToExpand != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // A new builder per expansion, so CANCEL and onDestroy reach the one
                            // now running.
                            playlistExpander = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getTitle());
                            if (playlistExpander != null) {
                                final String[] files = resources.getStringArray(FILES_RES_ID);
                                final String[] titles = resources.getStringArray(TITLES_RES_ID);
                                final String[] descriptions = resources.getStringArray(DESCRIPTIONS_RES_ID);
                                final String[] trackTypes = resources.getStringArray(TRACK_TYPES_RES_ID);


                                newExpandedPlaylist = playlistExpander.
                                        setLoadMode(PlaylistLoadMode.AUTOMATIC).
                                        setPlayOrder(playlistToExpand.getPlayOrder()).
                                        setRepeatMode(playlistToExpand.getRepeatMode()).
                                        setOwner(playlistToExpand.getOwner()).
                                        addTracks(files, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }


                    //
                    // As in the case of a cancelled loading status, a cancelled + partially expanded playlist gets discarded.
                    //
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        // The ID captured before building is used, because the current playlist
                        // may be replaced meanwhile.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, EXPANDED_PLAYLIST_ID);
                    } else if (newExpandedPlaylist != null) {
                        // This runs before any save, so a following save moves the status on to
                        // SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (newExpandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71429.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced before the broadcast so receivers
                            // see the expanded one.
                            setCurrentPlaylist(newExpandedPlaylist);
                            broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", newExpandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Save the newly-expanded playlist only if requested to do so after expansion
                        if (SAVE_AFTER_EXPANDING) {
                            // A null name passes the SAVE_AFTER_EXPANDING test, and savePlaylist
                            // then reports ERROR_SAVING.
                            savePlaylist(newExpandedPlaylist, OUTPUT_FILENAME);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, EXPANDED_PLAYLIST_ID);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.lorsalin.freeonline12.Audio71429.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // A null current playlist or missing name ends as ERROR_SAVING inside
                // savePlaylist.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME"));
            } else if ("com.lorsalin.freeonline12.Audio71429.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    /**
     * Handles a cancel request as soon as it arrives, before it is queued behind the running operation:
     * flags the cancellation, cancels the running store or expand operation and stops the service.
     * @param intent The Intent describing the task that is to be performed or cancelled.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // This runs on the main thread as the intent arrives, not after the running intent
            // finishes, so a load or expansion in progress sees the cancellation.
            if ("com.lorsalin.freeonline12.Audio71429.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (status != PlaylistStatus.SAVING && playlistStore != null) playlistStore.state = TaskState.CANCELLED;
                if (playlistExpander != null) playlistExpander.cancel();
                // stopSelf triggers onDestroy, which cancels any running store or builder again
                // unless a save is in progress.
                stopSelf();
            }
        }
        // The superclass still queues the intent, so CANCEL also reaches onHandleIntent, where it
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
