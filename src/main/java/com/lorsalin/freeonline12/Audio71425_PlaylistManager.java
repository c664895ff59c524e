package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Receives commands to perform playlist-related work (such as loading,
 * expanding, and storing playlists) and carries that work out in a separate
 * thread. Uses the static method {@link #getCurrentPlaylist()}
 * to access a static copy of the current playlist. As loading and
 * subsequent processing of audio tracks proceeds, broadcasts events to let
 * others know when playlists are loaded, saved, and records their current
 * status. A static call is also available to read the current status.
 */
public class Audio71425_PlaylistManager extends IntentService {

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread, while
     * onHandleIntent runs on the IntentService worker thread. Both sides read and write them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    private volatile PlaylistStore storage;
    private volatile PlaylistBuilder expander;

    /**
     * This field is static, so the playlist outlives any single service instance and is shared
     * through getCurrentPlaylist and setCurrentPlaylist for the life of the process.
     */
    private static Playlist currentPlaylist;

    /**
     * Creates an IntentService. Invoked by the system when the service is first created.
     */
    public Audio71425_PlaylistManager() {
        // IntentService uses this name for its worker thread, where intents are handled one at a
        // time in arrival order.
        super("Audio71425_PlaylistManager");
    }

    /**
     * Invoked when the service is being created. Currently, this does nothing other than call the superclass.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Invoked just before the service is destroyed. Attempts to cancel any
     * ongoing operation (a running save is left alone).
     */
    @Override
    public void onDestroy() {
        // While the status is SAVING, the store is not marked cancelled, so a save under way is
        // left alone. The builder below is cancelled whatever the status.
        if (PlaylistStatus.SAVING != status) {
            if (null != storage) {
                if (storage.isPending() || storage.isRunning()) {
                    storage.state = TaskState.CANCELLED;
                }
            }
        }
        if (null != expander) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Receives commands to perform playlist-related work, executes it, and broadcasts
     * messages when the work is done.
     *
     * @param intent Contains information about the work to do.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            String action = intent.getAction();
            if ("com.lorsalin.freeonline12.Audio71425.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
                // The default maximum age is 86,400,000 ms, which is 24 hours. A value of zero or
                // less turns the age check off in loadPlaylist.
                long maxAgeMillis = intent.getLongExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty filename is rejected with ERROR_LOADING. broadcastError leaves
                // out the FILENAME extra when it is null.
                if (null != filename && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked before the result, so a cancel wins even when a
                    // playlist was read, and currentPlaylist keeps its old value. The expander may
                    // still hold the builder from an earlier EXPAND; if that builder was
                    // cancelled, this load also reports CANCELLED_LOADING.
                    if (cancelled || ((null != storage) && storage.isCancelled()) || ((null != expander) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (null != playlist) {
                        /* Broadcast an intent to indicate that the playlist loaded successfully. The
                           playlist must have been created successfully and the load operation must
                           not have been interrupted. */
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71425.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The playlist is set before sendBroadcast so that receivers calling
                        // getCurrentPlaylist see the new one.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    } else {
                        Intent failIntent = new Intent();
                        failIntent.setAction("com.lorsalin.freeonline12.Audio71425.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        failIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // STATUS holds whatever loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING. It is still LOADING if the store failed without throwing.
                        failIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
                        failIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(failIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.lorsalin.freeonline12.Audio71425.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static field is read once into a local that shadows it, so a concurrent
                // setCurrentPlaylist does not change which playlist is expanded.
                Playlist currentPlaylist = Audio71425_PlaylistManager.currentPlaylist;
                String playlistId = null;
                if (null != currentPlaylist) {
                    playlistId = currentPlaylist.getId();
                    // All four resource ids are required. The default 0 is not a valid resource
                    // id, and getStringArray throws Resources.NotFoundException for it.
                    int filesResId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test, because only the empty string is excluded.
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist expandedPlaylist;
                    // cancelled is set by a CANCEL intent and never reset, so after one cancel
                    // every later EXPAND on this instance ends here.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        expandedPlaylist = null;
                        return;
                    } else {
                        expandedPlaylist = currentPlaylist;
                        if (null != expandedPlaylist) {
                            Resources resources = getResources();
                            if (null != resources) {
                                expander = new PlaylistBuilder(expandedPlaylist.getId(), expandedPlaylist.getTitle());
                                if (null != expander) {
                                    String[] trackFilenames = resources.getStringArray(filesResId);
                                    String[] trackTitles = resources.getStringArray(titlesResId);
                                    String[] trackDescriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // The result keeps the id, title, load mode, play order, repeat mode
                                    // and owner of the current playlist and takes its tracks from the
                                    // four arrays.
                                    expandedPlaylist = expander.setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                            .setPlayOrder(expandedPlaylist.getPlayOrder())
                                            .setRepeatMode(expandedPlaylist.getRepeatMode())
                                            .setOwner(expandedPlaylist.getOwner())
                                            .addTracks(trackFilenames, trackTitles, trackDescriptions, trackTypes)
                                            .build();
                                } else {
                                    expandedPlaylist = null;
                                }
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    }
                    // A cancelled builder takes precedence over a built playlist, so
                    // currentPlaylist is not replaced and nothing is saved.
                    if ((null != expander) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (null == expandedPlaylist) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        // The status is persisted before PLAYLIST_EXPANDED goes out, so a receiver
                        // calling readStatus sees EXPANDED.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (null != expandedPlaylist) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71425.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audio71425_PlaylistManager.currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the expanded broadcast, so PLAYLIST_SAVED, or ERROR
                        // with ERROR_SAVING, always follows PLAYLIST_EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.lorsalin.freeonline12.Audio71425.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes whatever playlist is current. With none set, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.lorsalin.freeonline12.Audio71425.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Handles the specified start ID by calling the superclass and by cancelling
     * any ongoing operation (if the intent is an action-cancel intent).
     *
     * @param intent  Contains information about the work to do.
     * @param flags   Passed to the superclass (currently unused).
     * @param startId Unique integer representing this specific request to start.
     * @return The return value indicates what semantics the system should use
     * for the service's current started state. It may be one of the constants
     * associated with the <code>START_CONTINUATION_MASK</code> bits.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so CANCEL takes effect while
        // earlier work is still running on the worker thread.
        if (null != intent) {
            String action = intent.getAction();
            if ("com.lorsalin.freeonline12.Audio71425.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag is checked by onHandleIntent after a load and before an expand. It
                // stays set for the rest of this instance.
                cancelled = true;
                if (PlaylistStatus.SAVING != status && null != storage) {
                    storage.state = TaskState.CANCELLED;
                }
                if (null != expander) {
                    expander.cancel();
                }
                // stopSelf without a start id asks the system to stop the service even if other
                // requests are pending, which leads to onDestroy.
                stopSelf();
            }
        }

        // The CANCEL intent is still passed on and queued, and onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the current playlist. This is the playlist that was most recently
     * loaded or expanded.
     *
     * @return The current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Sets the current playlist.
     *
     * @param newPlaylist The new current playlist.
     */
    static void setCurrentPlaylist(Playlist newPlaylist) {
        // The playlist set here is the one the next EXPAND or SAVE will use.
        currentPlaylist = newPlaylist;
    }

    /**
     * Reads the current status from the shared preferences and returns it.
     *
     * @param contextWrapper Used to retrieve the shared preferences.
     * @return The current status (read from the shared preferences).
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // UNKNOWN is returned when no status has been stored yet. The preferences name must match
        // the one used in setStatus.
        PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.lorsalin.freeonline12.Audio71425.PlaylistManager", MODE_PRIVATE);
        String statusName;
        if (null != prefs && prefs.contains("STATUS")) {
            statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // The stored name must match a PlaylistStatus constant, or valueOf throws
            // IllegalArgumentException. Renaming a constant therefore breaks reading values stored
            // under the old name.
            readStatus = PlaylistStatus.valueOf(statusName);
        }
        return readStatus;
    }

    /**
     * Reads the current status from the shared preferences and returns true if
     * the current status is <code>PlaylistStatus.EXPANDING</code>.
     *
     * @param contextWrapper Used to retrieve the shared preferences.
     * @return Whether the status is currently <code>PlaylistStatus.EXPANDING</code>.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // The stored value is whatever was last committed, possibly by an earlier instance of the
        // service.
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Reads the current status from the shared preferences and returns true if
     * the current status is <code>PlaylistStatus.EXPANDING</code> or
     * <code>PlaylistStatus.LOADING</code>.
     *
     * @param contextWrapper Used to retrieve the shared preferences.
     * @return Whether the status is currently <code>PlaylistStatus.EXPANDING</code>
     * or <code>PlaylistStatus.LOADING</code>.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Reads the current status from the shared preferences and returns true if
     * the current status is <code>PlaylistStatus.EXPANDING</code> or
     * <code>PlaylistStatus.SAVING</code>.
     *
     * @param contextWrapper Used to retrieve the shared preferences.
     * @return Whether the status is currently <code>PlaylistStatus.EXPANDING</code>
     * or <code>PlaylistStatus.SAVING</code>.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Given a filename and maximum acceptable age, loads the playlist and returns a
     * <code>Playlist</code> object containing the data in the playlist.
     *
     * @param filename      The playlist filename.
     * @param maxAgeMillis  The maximum acceptable age (in milliseconds).
     * @return A <code>Playlist</code> object containing the data in the playlist,
     * or null if it could not be loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        // The store is replaced so that onDestroy and a CANCEL act on this load.
        storage = new PlaylistStore();
        if (null != storage) {
            try {
                long fileTimestamp = 0;
                long currentTimestamp = System.currentTimeMillis();

                storage.load(this, filename);
                if (!storage.isCancelled() && !storage.isFailed()) {
                    fileTimestamp = storage.timestamp;
                    // Example: with maxAgeMillis at 86,400,000 and a file written 90,000,000 ms
                    // ago, the age exceeds the limit, so the status is STALE and no playlist is
                    // returned. A negative age, meaning a timestamp in the future, is also STALE.
                    long age = currentTimestamp - fileTimestamp;
                    // If maxAgeMillis is positive, check that the age of the file is not too old.
                    if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The playlist is only built from the store once the file has passed the
                        // age check.
                        result = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfEx) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Given a playlist and filename, saves the playlist to the file and broadcasts an
     * intent to indicate save succeeded (or failed).
     *
     * @param playlist The playlist to be saved.
     * @param filename The filename to use.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saveError = false;
        // Null and empty filenames are both rejected, and the error broadcast then carries no
        // FILENAME when the name was null.
        if (null == playlist || null == filename || "".equals(filename)) {
            saveError = true;
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The store is replaced so that a CANCEL or onDestroy refers to this save.
            storage = new PlaylistStore(playlist);
            if (null == storage) {
                return;
            } else {
                try {
                    // SAVED and PLAYLIST_SAVED follow only when save returns normally. An
                    // IOException leads to ERROR_SAVING below.
                    storage.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71425.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    saveError = true;
                }
            }
        }
        if (saveError) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Save the current status both to the field and to the shared
     * preferences. Saving it to the shared preferences makes it possible
     * for other components (such as activities) to access the current status.
     *
     * @param status The new status to save.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first so that broadcastError, which reads it, reports this status.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.Audio71425.PlaylistManager", MODE_PRIVATE);

        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so the status is stored before any broadcast that
                // follows this call.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an error intent.
     *
     * @param filename   Optional filename to include in the intent (may be null).
     * @param playlistId Optional playlistId to include in the intent (may be null).
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71425.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // This relies on setStatus having been called first. The extra carries the status name
        // only.
        broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
        if (null != filename) {
            broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
        }
        if (null != playlistId) {
            broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }
}
