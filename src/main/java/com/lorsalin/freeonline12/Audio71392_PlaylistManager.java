package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Manages playlist objects.
 * Loads and saves playlist objects, and builds playlists from resources.
 */
public class Audio71392_PlaylistManager extends IntentService {

    /* Intent Actions and Parameters: */
    // Load the playlist from a file if it is on disk.  It will not be loaded if its saved time
    // is older than the MAX_AGE_MILLISECS specified in the parameters.
    private static final String ACTION_LOAD = "com.lorsalin.freeonline12.Audio71392.PlaylistManager.action.LOAD";

    // Save the playlist to a file on disk.
    private static final String ACTION_SAVE = "com.lorsalin.freeonline12.Audio71392.PlaylistManager.action.SAVE";

    // Build a playlist from resource arrays, starting from the currentPlaylist.
    private static final String ACTION_EXPAND = "com.lorsalin.freeonline12.Audio71392.PlaylistManager.action.EXPAND";

    // Cancel loading or expanding if in progress.
    private static final String ACTION_CANCEL = "com.lorsalin.freeonline12.Audio71392.PlaylistManager.action.CANCEL";

    // Broadcast actions:
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.lorsalin.freeonline12.Audio71392.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.lorsalin.freeonline12.Audio71392.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.lorsalin.freeonline12.Audio71392.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.lorsalin.freeonline12.Audio71392.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR =
            "com.lorsalin.freeonline12.Audio71392.PlaylistManager.broadcast.ERROR";

    // Parameters:
    private static final String EXTRA_FILENAME =
            "com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID =
            "com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID";

    // Preferences file that stores this PlaylistManager's status
    private static final String PREFERENCES =
            "com.lorsalin.freeonline12.Audio71392.PlaylistManager";
    private static final String PREFERENCES_STATUS = "STATUS";

    /* Broadcast Parameters */
    private static final String EXTRA_STATUS =
            "com.lorsalin.freeonline12.PlaylistManager.extra.STATUS";

    /* Parameters for ACTION_LOAD */
    // Max age of the playlist in milliseconds.  If the playlist is older, the status is
    // STALE.  The default is one day (60 x 60 x 24 x 1000 milliseconds).
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /* Parameters for ACTION_EXPAND */
    private static final String EXTRA_FILES_RES_ID =
            "com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID"; // array Id
    private static final String EXTRA_TITLES_RES_ID =
            "com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID"; // array Id
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID"; // array Id
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID"; // array Id
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING"; // boolean

    // for loading, saving and expanding:
    private volatile boolean cancelled;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and cancel these tasks
     * while onHandleIntent is using them on the worker thread.
     */
    private volatile PlaylistBuilder playlistExpander;
    private volatile PlaylistStore playlistStore;

    /**
     * Static, so the playlist outlives each service instance. The service stops itself once its
     * queue is empty, and getCurrentPlaylist still returns the last loaded or expanded playlist.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * In-memory copy used for broadcast extras and by onDestroy. setStatus also persists it, so
     * the static helpers can read it without an instance.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio71392_PlaylistManager() {
        super("Audio71392_PlaylistManager");
    }

    /**
     * Loads the current playlist from the specified file on disk, if it is still fresh.
     * @param fileName The file to load the playlist from.
     * @param maxAgeMillis Age after which to ignore the cached version of the file.
     *                     Set this to 0 or less to accept a playlist of any age.
     * @return The Playlist. It will be null if it was not found, could not be read, is stale
     * (in which case the status will be STALE) or if loading was stopped.
     */
    private Playlist loadPlaylist2(String fileName, long maxAgeMillis) {
        Playlist loadedPlaylist = null;

        // A new store for every load. It is kept in the field so a cancel from the main thread can
        // mark this load CANCELLED while it runs.
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Taken before loading, so the age is measured from when the load began. A slow
                // read does not push a playlist over the limit.
                long nowMillisec = System.currentTimeMillis();
                playlistStore.load(this, fileName);
                // A store that failed or was cancelled without throwing takes neither branch. Null
                // is returned and the status stays LOADING.
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    long updatedMillisec = nowMillisec - playlistStore.timestamp;
                    // With the default of 86,400,000 ms, a playlist saved 90,000,000 ms ago is
                    // STALE and one saved 3,600,000 ms ago is FRESH. A negative age, meaning a
                    // save time later than now, is also STALE. A limit of 0 or less skips the
                    // check.
                    if (maxAgeMillis > 0 && (updatedMillisec < 0 || updatedMillisec > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loadedPlaylist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // Caught ahead of IOException, its superclass, so a missing file reports NOT_FOUND
                // instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }

    // Reads the status from the PREFERENCES file.  Assumes the status is updated every time
    // it changes.
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        // A status that was never written reads as UNKNOWN. A stored value must be the name of a
        // PlaylistStatus constant, since valueOf throws IllegalArgumentException for anything
        // else.
        if (preferences != null && preferences.contains(PREFERENCES_STATUS)) {
            status = PlaylistStatus.valueOf(preferences.getString(PREFERENCES_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist newPlaylist) { currentPlaylist = newPlaylist; }

    /**
     * Saves the playlist to a file located in the files directory.
     * @param playlistToSave The playlist to save.
     * @param fileName The name of the file to save it to.
     */
    private void savePlaylist(Playlist playlistToSave, String fileName) {
        // A null playlist, or a null or empty file name, never reaches the store. It ends as
        // ERROR_SAVING with an error broadcast.
        if (playlistToSave != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlistToSave);
            if (playlistStore != null) {
                // Set only after save returns without throwing. An IOException skips the SAVED
                // status and broadcast and falls through to ERROR_SAVING below.
                boolean saved = false;
                try {
                    playlistStore.save(this, fileName);
                    if (playlistStore.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_SAVING);
                        broadcastError(fileName, null);
                        return;
                    }
                    setStatus(PlaylistStatus.SAVED);
                    saved = true;
                    // Broadcast intent: playlist saved:
                    Intent playlistSavedIntent = new Intent();
                    playlistSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    playlistSavedIntent.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(playlistSavedIntent);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                if (!saved) {
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName,null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName,null);
        }
    }

    /**
     * Stores the status in PlaylistManager's PREFERENCES.
     * @param status The new status.
     */
    private void setStatus(PlaylistStatus status) {
        // commit writes synchronously before returning, so another component calling readStatus
        // right afterwards sees the new value.
        this.status = status;
        // Save the status in a preferences file:
        SharedPreferences preferences = this.getSharedPreferences(PREFERENCES,
                MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PREFERENCES_STATUS, status.name());
                editor.commit(); // You must call this to have the preferences saved.
            }
        }
    }

    /**
     * The broadcast carries the current status as its reason, so setStatus must be called before
     * this.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            errorIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(errorIntent);
    }

    /**
     * @return Whether the stored status is EXPANDING.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Reads the persisted status, so any component can ask without a service instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store that is saving is left alone so its write is not marked cancelled. Pending or
        // running loads and expansions are cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                boolean loaded = false;
                Playlist loadedPlaylist = null;
                // Persisted before any work, so isLoadingOrExpanding answers true while the load
                // runs.
                setStatus(PlaylistStatus.LOADING);

                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                // Handle load action:
                if (fileName != null && !"".equals(fileName)) {
                    loadedPlaylist = loadPlaylist2(fileName, maxAgeMillis);
                    // Checked after the load returns. Any cancel flag wins over a loaded playlist,
                    // so a cancelled load never replaces currentPlaylist.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (loadedPlaylist != null) {
                        loaded = true;
                    } else {
                        // Stale, not found or unreadable:
                        // tell the receivers that the playlist was not loaded, and why.
                        Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Holds whatever loadPlaylist2 left: STALE, NOT_FOUND, ERROR_LOADING, or
                        // LOADING if the store failed without throwing.
                        playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
                        sendBroadcast(playlistNotLoadedIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName,null);
                }

                if (loaded && loadedPlaylist != null) {
                    // Broadcast intent: playlist loaded:
                    Intent playlistLoadedIntent = new Intent();
                    playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaced only on a successful load, and before the broadcast, so receivers
                    // that call getCurrentPlaylist get the new playlist.
                    currentPlaylist = loadedPlaylist;
                    playlistLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(playlistLoadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                boolean expanded = false;
                boolean saveAfterExpanding = false;
                // Expansion builds on whatever currentPlaylist holds when this intent is handled.
                // With none, it ends as ERROR_EXPANDING with no file name or id.
                Playlist oldPlaylist = currentPlaylist;
                Playlist newPlaylist = null;
                String fileName = null;
                String oldPlaylistId = null;

                // The playlist should already have been set to the current one:
                if (oldPlaylist != null) {
                    oldPlaylistId = oldPlaylist.getId();

                    //Handle expand action:
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    fileName = intent.getStringExtra(EXTRA_FILENAME);
                    if (!"".equals(fileName)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // Build playlist:
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.getId());
                    } else if (oldPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder keeps the old id and name, and the chain below carries
                            // over the load mode, play order, repeat mode and owner, so
                            // only the tracks come from the resource arrays. It is kept in the
                            // field so a cancel can reach it.
                            playlistExpander = new PlaylistBuilder(oldPlaylist.getId(), oldPlaylist.getTitle());
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                newPlaylist = playlistExpander
                                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                        .setPlayOrder(oldPlaylist.getPlayOrder())
                                        .setRepeatMode(oldPlaylist.getRepeatMode())
                                        .setOwner(oldPlaylist.getOwner())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // The builder's cancelled state is checked before the result, so a build
                    // cancelled midway reports CANCELLED_EXPANDING even if it returned a playlist.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Cancelled before building; already reported above.
                    } else if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        expanded = true;
                    } else {
                        // Error:
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    }
                    if (expanded && newPlaylist != null) {
                        // Broadcast intent: playlist expanded:
                        Intent playlistExpandedIntent = new Intent();
                        playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before the broadcast so receivers see the expanded playlist.
                        currentPlaylist = newPlaylist;
                        playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
                        sendBroadcast(playlistExpandedIntent);

                        // Runs after the expanded broadcast, so receivers get EXPANDED first and
                        // then SAVED or an error.
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, fileName);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Saves currentPlaylist as it is when this intent is handled, including any
                // expansion handled before it.
                setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand.
            }
        }
    } // end onHandleIntent

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Runs on the main thread as the intent arrives, so the cancel reaches work in
                // progress instead of waiting behind it in the queue. Nothing in this class resets
                // the flag, so loads and expansions handled later by this instance also end as
                // cancelled.
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels any store or builder
                // still pending or running.
                stopSelf();
            }
        }
        // The cancel intent is still queued by super, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
