/*
 * Serves playlist load, expand and save requests as an IntentService, whose worker thread takes
 * queued start intents one at a time in onHandleIntent, while onStartCommand reacts to a CANCEL
 * action on the main thread immediately. A load reads a PlaylistStore and accepts it only within
 * an age limit. An expand rebuilds the static current playlist from four string-array resources
 * with a PlaylistBuilder and can save the result, and a save writes through a new PlaylistStore.
 * Each step persists a PlaylistStatus in private SharedPreferences that the static query methods
 * read, and every outcome is announced by a broadcast with the file name, playlist ID or status as
 * extras.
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

public class Audio71381_PlaylistManager extends IntentService {
    /**
     * Latest load or save store; volatile since the main thread reads it in onStartCommand and
     * onDestroy while the worker replaces it.
     */
    private volatile PlaylistStore store;
    /**
     * Latest expand builder; it remains set afterwards, so a later LOAD in this instance also
     * checks whether it was cancelled.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Set only by a CANCEL intent and never cleared here, so it stays true for the rest of this
     * instance.
     */
    private volatile boolean cancelled;
    /**
     * Last status passed to setStatus, kept in memory for the STATUS extra of error and not-loaded
     * broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it survives each service instance and is shared through getCurrentPlaylist and
     * setCurrentPlaylist; LOAD and EXPAND replace it, EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    public Audio71381_PlaylistManager() {
        super("Audio71381_PlaylistManager");
    }

    /**
     * @return the currentPlaylist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Yields a playlist only when the store loads uncancelled and unfailed and its timestamp is
     * inside the limit; any other case returns null with the reason left in status.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeInMilliSecs) {
        Playlist result = null;
        store = new PlaylistStore();

        if (store != null) {
            try {
                // Taken before loading so the read time is not added to the age.
                long currentTime = System.currentTimeMillis();
                store.load(this, fileName);

                // On cancellation or failure no status is set here, leaving the caller's LOADING.
                if (!store.isCancelled() && !store.isFailed()) {
                    long age = currentTime - store.timestamp;
                    // Zero or a negative limit disables the check; a timestamp later than the
                    // clock gives a negative age and counts as stale. For a limit of 86400000 and
                    // an age of 100000000 ms the result is STALE and null.
                    if (maxAgeInMilliSecs <= 0 || (age >= 0 && age <= maxAgeInMilliSecs)) {
                        result = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // Placed ahead of the IOException catch since FileNotFoundException extends it,
                // and Java does not allow a subclass catch after its superclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Returns the status persisted by setStatus, or UNKNOWN if none is stored; valueOf throws
     * IllegalArgumentException when the stored text matches no PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.lorsalin.freeonline12.Audio71381.PlaylistManager", Context.MODE_PRIVATE);

        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            result = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    /**
     * @param playlist the playlist to set
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Sets the shared playlist that the next EXPAND or SAVE uses.
        Audio71381_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty name gives ERROR_SAVING before any storage access; a
     * cancelled save also ends as ERROR_SAVING and sends no SAVED broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            // Persisted ahead of the write because onDestroy leaves the store alone while the
            // status is SAVING.
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);

            if (store != null) {
                try {
                    store.save(this, fileName);
                    if (store.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_SAVING);
                        broadcastError(fileName, null);
                        return;
                    }
                    setStatus(PlaylistStatus.SAVED);

                    Intent intent = new Intent();
                    intent.setAction("com.lorsalin.freeonline12.Audio71381.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(intent);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        }
    }

    /**
     * Stores the value in the field and under the STATUS key; commit is synchronous, so the new
     * value is saved before the caller's next broadcast.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPreferences = getSharedPreferences("com.lorsalin.freeonline12.Audio71381.PlaylistManager", Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();

            if (preferencesEditor != null) {
                preferencesEditor.putString("STATUS", status.name());
                preferencesEditor.commit();
            }
        }
    }

    /**
     * The STATUS extra is read from the status field, so setStatus must run first; file name and
     * playlist ID are attached only when non-null.
     */
    private void broadcastError(String fileName, String playlist) {
        Intent intent = new Intent();
        intent.setAction("com.lorsalin.freeonline12.Audio71381.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlist != null) {
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", playlist);
        }
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * All three checks use the persisted status, which onDestroy leaves unchanged, so a stop
     * mid-task leaves them reporting the last step written.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // No cancel is applied to the store during a save; otherwise a pending or running store
        // gets its state set to CANCELLED.
        if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Called on the worker thread for one queued intent at a time; unmatched actions fall
        // through with no effect.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.lorsalin.freeonline12.Audio71381.PlaylistManager.action.LOAD".equals(action)) {
                // Written at once so isLoadingOrExpanding is true during the load.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
                // When the extra is absent the limit is 86400000 ms, that is 24 * 60 * 60 * 1000,
                // one day.
                long maxAgeInMilliSecs = intent.getLongExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist result = loadPlaylist(fileName, maxAgeInMilliSecs);

                    // Checking the flag, the store and a builder left from an earlier EXPAND makes
                    // any of those cancels report CANCELLED_LOADING, even if a playlist was read.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (result != null) {
                        if (result != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.lorsalin.freeonline12.Audio71381.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before sending, so a receiver calling getCurrentPlaylist
                            // sees the loaded playlist.
                            currentPlaylist = result;
                            loadedIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(loadedIntent);
                        }
                    } else {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.lorsalin.freeonline12.Audio71381.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The STATUS extra gives the reason: STALE, NOT_FOUND, ERROR_LOADING, or
                        // LOADING if the store reported failure.
                        notLoadedIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
                        notLoadedIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(notLoadedIntent);
                    }
                }
            } else if ("com.lorsalin.freeonline12.Audio71381.PlaylistManager.action.EXPAND".equals(action)) {
                // Written before any work so the static checks see the expansion in progress.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist result = null;
                // Local snapshot of the static field, so setCurrentPlaylist during expansion does
                // not change the playlist being rebuilt.
                Playlist playlistToExpand = currentPlaylist;

                if (playlistToExpand != null) {
                    String id = playlistToExpand.getId();
                    // All four extras must hold string-array resource IDs; the default 0 is no
                    // resource, and getStringArray throws Resources.NotFoundException for it.
                    int filesResId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveToFileName = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
                    // A missing FILENAME extra is null, and "".equals(null) is false, so with the
                    // flag set the save is tried and savePlaylist reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(saveToFileName)
                            && intent.getBooleanExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // When already cancelled, building is skipped and CANCELLED_EXPANDING is set;
                    // the status check below sees it and sends no second report.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                    } else if (playlistToExpand != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The rebuilt playlist takes the old one's ID, title, play order,
                            // repeat mode and owner, with its tracks taken only from the four
                            // resource arrays.
                            expander = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getTitle());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // If this stays null, the ERROR_EXPANDING branch below reports it.
                                result
                                        = expander.setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                        .setPlayOrder(playlistToExpand.getPlayOrder()).setRepeatMode(playlistToExpand.getRepeatMode()).setOwner(playlistToExpand.getOwner())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Cancelled before building; already reported above.
                    } else if (expander != null && expander.isCancelled()) {
                        // Catches a cancel that reached the builder while build was running.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (result != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (result != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.lorsalin.freeonline12.Audio71381.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before sending, so receivers and any following SAVE use the
                            // expanded playlist.
                            currentPlaylist = result;
                            expandedIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", result.getId());
                            sendBroadcast(expandedIntent);
                        }

                        // Saving happens inside this intent after the EXPANDED broadcast and
                        // leaves the status at SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(result, saveToFileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    // No current playlist means nothing to expand; the error carries no file name
                    // or playlist ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.lorsalin.freeonline12.Audio71381.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist writes SAVING again or ERROR_SAVING over this.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME"));
            } else if ("com.lorsalin.freeonline12.Audio71381.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread before queuing, so a CANCEL acts while the worker is still
        // handling an earlier intent.
        if (intent != null && "com.lorsalin.freeonline12.Audio71381.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (store != null) {
                // The store's state field is set directly; the builder is cancelled through its
                // method.
                store.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Requests that the system stop the service; onDestroy then cancels any pending or
            // running task again.
            stopSelf();
        }
        // Every intent, a CANCEL included, is still passed on to be queued for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
