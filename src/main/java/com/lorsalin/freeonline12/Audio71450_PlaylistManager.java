/*
 * Runs queued load, expand and save requests for one shared playlist on the IntentService worker
 * thread, reporting each outcome as a broadcast and recording a status in private
 * SharedPreferences so the static is* queries can read it from anywhere. LOAD reads a file through
 * PlaylistStore and rejects copies older than a maximum age; EXPAND rebuilds the current playlist
 * through PlaylistBuilder with tracks from four string-array resources and may then save it; SAVE
 * writes the current playlist. The static currentPlaylist is the handoff between requests:
 * successful loads and expansions publish into it before broadcasting, and expansion and saving
 * read from it. CANCEL is acted on in onStartCommand on the main thread, marking the service and
 * the running store or builder so the worker reports a cancelled outcome, then stopping the
 * service.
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
 * An {@link IntentService} subclass for loading, saving, or expanding the playlist.
 */
public class Audio71450_PlaylistManager extends IntentService {

    /**
     * Last status written by updateStatus, kept in memory so broadcastError and the NOT_LOADED
     * broadcast can report it and onDestroy can test for SAVING. It is volatile because onDestroy
     * and onStartCommand run on the main thread while onHandleIntent runs on the worker.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Store used by the latest load or save; each call replaces it, and the main thread may mark
     * it CANCELLED through a CANCEL command or onDestroy.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * Builder of the latest expansion; a load also checks it, so a cancelled expansion makes a
     * later load report CANCELLED_LOADING.
     */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Set only by a CANCEL command in onStartCommand; LOAD checks it after loading and EXPAND
     * checks it before building.
     */
    private volatile boolean cancelRequested;

    /**
     * Playlist shared with the rest of the app; LOAD and EXPAND replace it on success, while
     * EXPAND and SAVE take it as their input.
     */
    private static Playlist currentPlaylist;

    public Audio71450_PlaylistManager() {
        // The name is passed to IntentService for its worker thread.
        super("Audio71450_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the given saved Playlist, or null if none was found.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Stays null for a missing, stale, failed, cancelled or unreadable file; only the FRESH
        // path sets it.
        Playlist ret = null;

        // Load the playlist file.
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The clock is read before load, so time spent loading does not count toward the
                // file's age.
                long timestamp = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A cancelled or failed load leaves the status as the caller set it (LOADING) and
                // returns null.
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    long age = timestamp - playlistStore.timestamp;
                    // With the default limit of 86,400,000 ms (24 hours), a file stamped
                    // 90,000,000 ms ago is STALE and yields null, while one stamped an hour ago is
                    // FRESH. A negative age, a stored timestamp later than now, also counts as
                    // stale; a limit of zero or less disables the check.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        ret = playlistStore.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException ex) {
                // FileNotFoundException is caught before its superclass IOException, so a missing
                // file reports NOT_FOUND rather than ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return ret;
    }

    /**
     * Reads and returns the current status.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Returned when nothing has been written under this preference file yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // The preference file name must match the one in updateStatus, since that shared file is
        // how other components see this service's status.
        SharedPreferences prefs = context.getSharedPreferences(
                "com.lorsalin.freeonline12.Audio71450.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String sStatus = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored string is not the name of a
            // PlaylistStatus constant.
            status = PlaylistStatus.valueOf(sStatus);
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist through a new PlaylistStore and broadcasts PLAYLIST_SAVED; a null
     * playlist, a null or empty filename, a cancelled save or an IOException instead sets
     * ERROR_SAVING and broadcasts ERROR. currentPlaylist is not changed.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean error = false;
        // Invalid input never sets SAVING here, so the status goes straight to ERROR_SAVING.
        if (playlist == null || filename == null || "".equals(filename)) {
            error = true;
        } else {
            // SAVING is written before the store exists, so onDestroy sees it and leaves this save
            // running.
            updateStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    if (playlistStore.isCancelled()) {
                        updateStatus(PlaylistStatus.ERROR_SAVING);
                        broadcastError(filename, null);
                        // Returning here keeps the shared error block below from sending a second
                        // ERROR broadcast.
                        return;
                    }
                    updateStatus(PlaylistStatus.SAVED);

                    // Send a "broadcast" with the filename, which
                    // the receiver has to interpret.
                    Intent intent = new Intent();
                    intent.setAction("com.lorsalin.freeonline12.Audio71450" +
                            ".PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
                            filename);
                    // Only the filename goes out; a receiver that needs the playlist itself reads
                    // getCurrentPlaylist.
                    sendBroadcast(intent);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    error = true;
                }
            }
        }

        if (error) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Keeps the field and the stored copy equal; commit writes to storage before returning, so the
     * status is persisted once this call ends.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        status = newStatus;

        SharedPreferences prefs = getSharedPreferences(
                "com.lorsalin.freeonline12.Audio71450.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends ERROR with the status that callers set just before, so the receiver learns which step
     * failed; FILENAME and PLAYLIST_ID are added only when non-null. A cancelled expansion, for
     * example, sends STATUS CANCELLED_EXPANDING and the playlist ID but no FILENAME.
     */
    private void broadcastError(String filename, String playlistId) {

        // Send a "broadcast" with the status and the filename, which
        // the receiver has to interpret.
        Intent intent = new Intent();
        intent.setAction("com.lorsalin.freeonline12.Audio71450" +
                ".PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS",
                status.name());
        if (filename != null) {
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
                    filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * This and the two queries below read the persisted status rather than a field, so any context
     * can call them without a service instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the store is left alone; otherwise a pending or running store
        // is marked CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            // Cancel the file loading task.
            if (playlistStore != null) {
                if (playlistStore.isPending() || playlistStore.isRunning()) {
                    playlistStore.state = TaskState.CANCELLED;
                }
            }
        }

        // Cancel the playlist expansion tasks.
        if (playlistExpander != null) {
            // The builder is cancelled only if it has not finished.
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // LOAD needs a non-empty FILENAME extra; MAX_AGE_MILLISECS defaults to 86,400,000 ms,
            // 24 hours.
            if ("com.lorsalin.freeonline12.Audio71450.PlaylistManager.action.LOAD".equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                final String filename =
                        intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
                final long maxAgeMillisecs =
                        intent.getLongExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                86400000L);
                Playlist playlist = null;
                if (filename != null && !"".equals(filename)) {

                    // First, attempt to read the Playlist from the file.
                    playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // If a cancel was requested or loading was cancelled,
                    // don't report the loaded playlist.
                    if (cancelRequested || (playlistStore != null && playlistStore.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled())) {
                        // Cancellation wins even if loadPlaylist returned a playlist, and
                        // currentPlaylist keeps its previous value.
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {

                                // Send a "broadcast" with the filename, which
                                // the receiver has to interpret.
                                Intent intent2 = new Intent();
                                intent2.setAction("com.lorsalin.freeonline12.Audio71450" +
                                        ".PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intent2.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before sendBroadcast so a receiver reacting to
                                // PLAYLIST_LOADED finds the new playlist through
                                // getCurrentPlaylist.
                                currentPlaylist = playlist;
                                intent2.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
                                        filename);
                                sendBroadcast(intent2);
                            }
                        } else {
                            // Send a "broadcast" with the status and the filename, which
                            // the receiver has to interpret.
                            Intent intent2 = new Intent();
                            // NOT_LOADED carries the status loadPlaylist left: NOT_FOUND, STALE or
                            // ERROR_LOADING, or still LOADING when the store reported failure
                            // without throwing.
                            intent2.setAction("com.lorsalin.freeonline12.Audio71450" +
                                    ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            intent2.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS",
                                    status.name());
                            intent2.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
                                    filename);
                            sendBroadcast(intent2);
                        }
                    }
                } else {
                    // A null filename gives an ERROR broadcast with no FILENAME extra; an empty
                    // one sends FILENAME as the empty string.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.lorsalin.freeonline12.Audio71450.PlaylistManager.action.EXPAND".equals(action)) {
                // The input is currentPlaylist; if it is null nothing is built and only an ERROR
                // broadcast with no extras beyond STATUS goes out.
                updateStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    // Captured now so the error broadcasts below can name the playlist after the
                    // local variable is cleared.
                    String playlistId = playlist.getId();
                    // Each of the four ids must name a string-array resource; an absent extra
                    // yields 0.
                    final int fileList_id =
                            intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titleList_id =
                            intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descList_id =
                            intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trkTpeList_id =
                            intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    final String filename =
                            intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");

                    // An empty filename forces save off; a null filename passes this test and,
                    // when SAVE_AFTER_EXPANDING is true, ends in ERROR_SAVING inside savePlaylist.
                    boolean save = ("".equals(filename) ? false : intent.getBooleanExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false));

                    Playlist extmp = null;
                    extmp = playlist;
                    // From here playlist is non-null only if build returns a result, which the
                    // checks below rely on.
                    playlist = null;

                    // If a cancel was requested prior to starting a new playlist expansion,
                    // don't actually start the playlist expansion.
                    if (cancelRequested) {
                        // Returning here skips the result checks below, so this intent gets
                        // exactly one broadcast.
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, extmp.getId());
                        return;
                    } else if (extmp != null) {

                        Resources res = getResources();
                        if (res != null) {

                            // Now begin the playlist expansion.
                            playlistExpander = new PlaylistBuilder(extmp.getId(), extmp.getTitle());
                            if (playlistExpander != null) {

                                final String[] entries = res.getStringArray(fileList_id);
                                final String[] titles = res.getStringArray(titleList_id);
                                final String[] descriptions = res.getStringArray(descList_id);
                                final String[] trackTypes = res.getStringArray(trkTpeList_id);

                                // The result keeps the source playlist's ID, title, load mode,
                                // play order, repeat mode and owner. Its tracks come from the four
                                // arrays.
                                playlist = playlistExpander
                                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                        .setPlayOrder(extmp.getPlayOrder())
                                        .setRepeatMode(extmp.getRepeatMode())
                                        .setOwner(extmp.getOwner())
                                        .addTracks(entries, titles, descriptions, trackTypes)
                                        .build();

                            }
                        }
                    }

                    // If a cancel was requested while expanding the playlist,
                    // report it as cancelled.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        // The builder was cancelled from the main thread during the build; any
                        // result is discarded and currentPlaylist is unchanged.
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            // Send a "broadcast" with the playlist ID, which
                            // the receiver has to interpret.
                            Intent intent2 = new Intent();
                            intent2.setAction("com.lorsalin.freeonline12.Audio71450" +
                                    ".PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before the broadcast so receivers of PLAYLIST_EXPANDED can
                            // fetch the new playlist.
                            currentPlaylist = playlist;
                            intent2.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.getId());
                            sendBroadcast(intent2);
                        }

                        // If requested, after the playlist has been expanded,
                        // save it to the given file.
                        if (save) {
                            // Saving starts only after the EXPANDED broadcast, so receivers get
                            // that first and then PLAYLIST_SAVED or an ERROR with ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached when getResources or the builder was null or build returned
                        // null.
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if ("com.lorsalin.freeonline12.Audio71450.PlaylistManager.action.SAVE".equals(action)) {
                // Input is currentPlaylist; a null playlist or a missing filename turns this
                // SAVING into ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);
                final String filename =
                        intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.lorsalin.freeonline12.Audio71450.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as each intent arrives, so a CANCEL reaches the
        // work in progress instead of waiting in the queue behind it.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.lorsalin.freeonline12.Audio71450.PlaylistManager.action.CANCEL".equals(action)) {
                cancelRequested = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels a pending or running
                // builder, and the store unless the status is SAVING.
                stopSelf();
            }
        }
        // The CANCEL intent is still queued by the superclass; onHandleIntent takes no action for
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
