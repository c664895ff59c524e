/*
 * Processes playlist load, expand and save requests sequentially on an IntentService worker
 * thread, and reports results through broadcasts plus a status stored in private
 * SharedPreferences. A load reads a saved playlist through PlaylistStore and discards it when it
 * exceeds a maximum age. An expansion rebuilds the process-wide current playlist with tracks from
 * string-array resources via PlaylistBuilder and can save it afterwards; a save writes the current
 * playlist through PlaylistStore. The static current playlist is shared across instances and with
 * callers of the static accessors, and readStatus and the is* helpers expose the last persisted
 * status. CANCEL intents are acted on in onStartCommand on the main thread, which flags
 * cancellation and stops the active store or builder.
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

public class Audio71376_PlaylistManager extends IntentService {

    /**
     * Static and therefore kept across service instances; LOAD and EXPAND replace it, and EXPAND
     * and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Store of the latest load or save; volatile because the main thread marks it cancelled in
     * onStartCommand and onDestroy while the worker thread is using it.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * Builder of the latest expansion, held so the main thread can cancel it.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Set from the main thread by a CANCEL intent and read on the worker thread; no code here
     * resets it.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last status written by setStatus; its name goes into error and
     * PLAYLIST_NOT_LOADED broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio71376_PlaylistManager() {
        super("Audio71376_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Yields a playlist only when the store neither cancels nor fails and the age check passes.
     * Otherwise it yields null, with the status set to STALE, NOT_FOUND or ERROR_LOADING, or left
     * as it was when the store reports cancelled or failed without an exception.
     */
    private Playlist loadPlaylist(final String aPlaylistFilename,
                                  final long maxAgeMS) {
        Playlist loadedPlaylist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The start time is taken before the read, so the age is relative to the request
                // and not to the end of loading.
                final long loadStartTimeMS = System.currentTimeMillis();
                playlistStore.load(this, aPlaylistFilename);
                if ((!playlistStore.isCancelled())
                        && (!playlistStore.isFailed())) {
                    // Age of the stored playlist, measured from its saved timestamp
                    final long playlistAgeMS = loadStartTimeMS
                            - playlistStore.timestamp;
                    // The age check is skipped when maxAgeMS is zero or negative. Example: with a
                    // limit of 86400000 and a timestamp 90000000 ms older than the start, the
                    // playlist is STALE and null is returned. A future timestamp gives a negative
                    // age and is treated as stale too.
                    if ((maxAgeMS > 0)
                            && ((playlistAgeMS < 0) || (playlistAgeMS > maxAgeMS))) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // This is the only path that reads the playlist out of the store and
                        // records FRESH.
                        loadedPlaylist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (final FileNotFoundException ffe) {
                // This handler sits before the IOException handler because FileNotFoundException
                // is a subclass, so a missing file becomes NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (final IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Static, so other components can check the status with no running service. It yields UNKNOWN
     * when no value is stored; valueOf throws IllegalArgumentException for a stored name that
     * matches no constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper aContextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The preference file name and key must match those written by setStatus.
        SharedPreferences sharedPrefs = aContextWrapper.getSharedPreferences("com.lorsalin.freeonline12.Audio71376.PlaylistManager", Context.MODE_PRIVATE);
        if ((sharedPrefs != null) && (sharedPrefs.contains("STATUS"))) {
            status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(final Playlist aPlaylist) {
        currentPlaylist = aPlaylist;
    }

    /**
     * Requires a non-null playlist and a non-empty filename. Bad input, an IOException or a
     * cancelled store all end in ERROR_SAVING plus an error broadcast; success records SAVED and
     * broadcasts PLAYLIST_SAVED with the filename.
     */
    private void savePlaylist(final Playlist aPlaylist,
                              final String aPlaylistFilename) {
        if ((aPlaylist != null)
                && (aPlaylistFilename != null)
                && (!"".equals(aPlaylistFilename))) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(aPlaylist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, aPlaylistFilename);
                // A cancelled save counts as a save error; there is no dedicated cancelled-saving
                // status.
                if (playlistStore.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(aPlaylistFilename, null);
                    return;
                }
                setStatus(PlaylistStatus.SAVED);
                final Intent playlistSavedIntent = new Intent();
                playlistSavedIntent.setAction("com.lorsalin.freeonline12.Audio71376.PlaylistManager.broadcast.PLAYLIST_SAVED");
                playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                playlistSavedIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
                        aPlaylistFilename);
                sendBroadcast(playlistSavedIntent);
                return;
            }
            catch (final IOException ioe) {
                // After logging, execution continues to the common ERROR_SAVING handling below.
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(aPlaylistFilename, null);
    }

    /**
     * Keeps the field and the persisted value in step. commit is synchronous, so a following
     * readStatus observes the change. broadcastError reports the field, so the status must be set
     * before it is called.
     */
    private void setStatus(final PlaylistStatus aStatus) {
        status = aStatus;
        SharedPreferences sharedPrefs = getSharedPreferences("com.lorsalin.freeonline12.Audio71376.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString("STATUS", aStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * FILENAME and PLAYLIST_ID appear only for non-null arguments, so receivers must treat them as
     * optional; STATUS is always included.
     */
    private void broadcastError(final String aPlaylistFilename,
                                final String aPlaylistId) {
        final Intent playlistIntent = new Intent();
        playlistIntent.setAction("com.lorsalin.freeonline12.Audio71376.PlaylistManager.broadcast.ERROR");
        playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
        if (aPlaylistFilename != null) {
            playlistIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
                    aPlaylistFilename);
        }
        if (aPlaylistId != null) {
            playlistIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID",
                    aPlaylistId);
        }
        sendBroadcast(playlistIntent);
    }

    static boolean isExpanding(final ContextWrapper aContextWrapper) {
        return (readStatus(aContextWrapper) == PlaylistStatus.EXPANDING) ? true : false;
    }

    /**
     * Counts EXPANDING as loading, in addition to LOADING itself.
     */
    static boolean isLoading(final ContextWrapper aContextWrapper) {
        final PlaylistStatus status = readStatus(aContextWrapper);
        return ((status == PlaylistStatus.LOADING)
                || (status == PlaylistStatus.EXPANDING)) ? true
                : false;
    }

    /**
     * Counts EXPANDING as saving, in addition to SAVING; SAVED and ERROR_SAVING count as not
     * saving.
     */
    static boolean isSaving(final ContextWrapper aContextWrapper) {
        final PlaylistStatus status = readStatus(aContextWrapper);
        return ((status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING)) ? true
                : false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The store is cancelled only when the status is not SAVING, so an unfinished save is left to
     * complete; any pending or running builder is cancelled.
     */
    @Override
    public void onDestroy() {
        if ((status != PlaylistStatus.SAVING)
                && (playlistStore != null)
                && ((playlistStore.isPending())
                || (playlistStore.isRunning()))) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if ((expander != null)
                && ((expander.isPending())
                || (expander.isRunning()))) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Executed on the worker thread for one queued intent at a time, in arrival order, so requests
     * never run concurrently within one instance.
     */
    @Override
    protected void onHandleIntent(final Intent aIntent) {
        if (aIntent != null) {
            final String action = aIntent.getAction();
            if ("com.lorsalin.freeonline12.Audio71376.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                // A null or empty filename skips loading and reports ERROR_LOADING.
                final String playlistFilename = aIntent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
                // Defaults to one day
                final long maxAgeMS = aIntent.getLongExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                if ((playlistFilename != null)
                        && (!"".equals(playlistFilename))) {
                    final Playlist loadedPlaylist = loadPlaylist(playlistFilename,
                            maxAgeMS);
                    // Evaluated after the load, so a CANCEL received on the main thread during the
                    // read overrides any loaded result.
                    if ((cancelled)
                            || ((playlistStore != null) && (playlistStore.isCancelled()))
                            || ((expander != null) && (expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    }
                    else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            final Intent playlistIntent = new Intent();
                            playlistIntent.setAction("com.lorsalin.freeonline12.Audio71376.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is set before sending, so receivers that call
                            // getCurrentPlaylist see the loaded playlist.
                            currentPlaylist = loadedPlaylist;
                            playlistIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
                                    playlistFilename);
                            sendBroadcast(playlistIntent);
                        }
                    }
                    else {
                        // Reached when no playlist was produced; the STATUS extra carries the
                        // cause, such as STALE, NOT_FOUND, or LOADING when the store failed
                        // without an exception.
                        final Intent playlistIntent = new Intent();
                        playlistIntent.setAction("com.lorsalin.freeonline12.Audio71376.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS",
                                status.name());
                        playlistIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
                                playlistFilename);
                        sendBroadcast(playlistIntent);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                }
            }
            else if ("com.lorsalin.freeonline12.Audio71376.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Copied to a local, so the expansion uses one consistent playlist even if
                // setCurrentPlaylist runs meanwhile.
                final Playlist currentPlaylist = Audio71376_PlaylistManager.currentPlaylist;
                if (currentPlaylist != null) {
                    final String playlistId = currentPlaylist.getId();
                    // Each of these four extras must be the ID of a string-array resource, because
                    // each is passed to getStringArray; the default of 0 is not a valid resource
                    // ID.
                    final int selectedFilesResId = aIntent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID",
                            0);
                    final int selectedTitlesResId = aIntent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID",
                            0);
                    final int selectedDescsResId = aIntent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0);
                    final int selectedTypesResId = aIntent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0);
                    final String playlistFilename = aIntent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
                    // True only when SAVE_AFTER_EXPANDING is true and the filename is not empty.
                    // For example, a null filename with the flag set still gives true, and
                    // savePlaylist then reports ERROR_SAVING for the null name.
                    final boolean savePlaylist = (("".equals(playlistFilename))
                            || (!aIntent.getBooleanExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false))) ? false : true;
                    Playlist expandedPlaylist = null;
                    // A CANCEL processed before this intent started ends the expansion before any
                    // resource is read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                    }
                    else if (currentPlaylist != null) {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            expander = new PlaylistBuilder(currentPlaylist.getId(),
                                    currentPlaylist.getTitle());
                            if (expander != null) {
                                final String[] selectedFiles = resources.getStringArray(selectedFilesResId);
                                final String[] selectedTitles = resources.getStringArray(selectedTitlesResId);
                                final String[] selectedDescriptions = resources.getStringArray(selectedDescsResId);
                                final String[] selectedTypes = resources.getStringArray(selectedTypesResId);
                                // The result keeps the current playlist's ID, title, play order,
                                // repeat mode and owner, with tracks built from the four parallel
                                // arrays.
                                expandedPlaylist = expander.setLoadMode(
                                        PlaylistLoadMode.AUTOMATIC)
                                        .setPlayOrder(
                                                currentPlaylist.getPlayOrder())
                                        .setRepeatMode(
                                                currentPlaylist.getRepeatMode())
                                        .setOwner(
                                                currentPlaylist.getOwner())
                                        .addTracks(
                                                selectedFiles,
                                                selectedTitles,
                                                selectedDescriptions,
                                                selectedTypes)
                                        .build();
                            }
                        }
                    }
                    // Distinguishes the early cancellation, whose error was already broadcast,
                    // from a cancellation while building.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Cancelled before building; already reported above.
                    }
                    else if ((expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            final Intent playlistIntent = new Intent();
                            playlistIntent.setAction("com.lorsalin.freeonline12.Audio71376.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending so receivers see the expanded playlist; a
                            // requested save runs after the EXPANDED broadcast and sets its own
                            // status.
                            Audio71376_PlaylistManager.currentPlaylist = expandedPlaylist;
                            playlistIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID",
                                    expandedPlaylist.getId());
                            sendBroadcast(playlistIntent);
                        }
                        if (savePlaylist) {
                            savePlaylist(expandedPlaylist, playlistFilename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // No current playlist means nothing to expand, so the error broadcast has
                    // neither a filename nor an ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.lorsalin.freeonline12.Audio71376.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is shown at once; savePlaylist sets the outcome, and the static playlist
                // is null if none has been loaded, expanded or set.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Audio71376_PlaylistManager.currentPlaylist,
                        aIntent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.lorsalin.freeonline12.Audio71376.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread before the intent is queued, which lets CANCEL interrupt a request
     * in progress on the worker thread; the intent is still handed to the superclass and reaches
     * onHandleIntent later as a no-op.
     */
    @Override
    public int onStartCommand(final Intent aIntent,
                              final int flags,
                              final int startId) {
        if ((aIntent != null)
                && ("com.lorsalin.freeonline12.Audio71376.PlaylistManager.action.CANCEL".equals(aIntent.getAction()))) {
            // Volatile, so the worker thread sees the flag at its next cancellation check.
            cancelled = true;
            if (playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping the service triggers onDestroy, which cancels any pending or running work.
            stopSelf();
        }
        return super.onStartCommand(aIntent, flags, startId);
    }

}
