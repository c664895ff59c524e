/*
 * Handles load, expand and save requests for playlists as queued intents on the IntentService
 * worker thread and answers each request with a broadcast. Progress is tracked as a
 * PlaylistStatus. setStatus stores that status in a field and in a private preferences file, which
 * the static is… helpers read from any Context. A playlist that loads or expands successfully is
 * stored in the static currentPlaylist, which later EXPAND and SAVE requests use as input, so a
 * LOAD usually precedes them. A CANCEL request is handled on the main thread in onStartCommand and
 * reaches the current job through volatile fields and the loader and expander.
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
 * onHandleIntent takes queued intents one by one on a single worker thread; onStartCommand and
 * onDestroy run concurrently on the main thread.
 */
public class Audio71431_PlaylistManager extends IntentService {

    public static final String ACTION_LOAD = "com.lorsalin.freeonline12.Audio71431.PlaylistManager.action.LOAD"; //$NON-NLS-1$
    public static final String ACTION_EXPAND = "com.lorsalin.freeonline12.Audio71431.PlaylistManager.action.EXPAND"; //$NON-NLS-1$
    public static final String ACTION_SAVE = "com.lorsalin.freeonline12.Audio71431.PlaylistManager.action.SAVE"; //$NON-NLS-1$
    public static final String ACTION_CANCEL = "com.lorsalin.freeonline12.Audio71431.PlaylistManager.action.CANCEL"; //$NON-NLS-1$

    /**
     * Broadcast actions for results; each broadcast has CATEGORY_DEFAULT and, as the case needs,
     * EXTRA_FILENAME, EXTRA_STATUS or EXTRA_PLAYLIST_ID.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.lorsalin.freeonline12.Audio71431.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.lorsalin.freeonline12.Audio71431.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.lorsalin.freeonline12.Audio71431.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.lorsalin.freeonline12.Audio71431.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.lorsalin.freeonline12.Audio71431.PlaylistManager.broadcast.ERROR";

    // extras for action LOAD
    public static final String EXTRA_FILENAME = "com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME"; //$NON-NLS-1$
    /**
     * Age limit in milliseconds; if the extra is missing it is 24 * 60 * 60 * 1000 = 86,400,000
     * (one day), and a value of zero or less disables the limit.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS"; //$NON-NLS-1$

    // extras for action EXPAND
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_FILES_RES_ID =
            "com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * If true and EXTRA_FILENAME is not the empty string, the expanded playlist is written to that
     * file after the EXPANDED broadcast.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // extras for broadcasts
    public static final String EXTRA_STATUS = "com.lorsalin.freeonline12.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID"; //$NON-NLS-1$

    /**
     * Name of this class's private preferences file, which holds the status under KEY_STATUS.
     */
    private static final String PREFS_FILE = "com.lorsalin.freeonline12.Audio71431.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    /*
     * Current playlist; clients read it via getCurrentPlaylist().
     */
    private static Playlist currentPlaylist;

    /**
     * Only onStartCommand sets this, and this class never resets it, so after one CANCEL every
     * later LOAD or EXPAND in this instance reports cancellation; volatile because two threads use
     * it.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last setStatus call; its name goes into error and NOT_LOADED broadcasts, and the
     * cancel paths test it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Every load and every save creates a fresh store here, so checks made after a job see that
     * job's store.
     */
    private volatile PlaylistStore loader;
    // Access loader only when (a) not in state SAVING and (b) loader != null.

    private volatile PlaylistBuilder expander;

    public Audio71431_PlaylistManager() {
        super("Audio71431_PlaylistManager"); //$NON-NLS-1$
    }

    /**
     * Holds the result of the last successful LOAD or EXPAND, or whatever setCurrentPlaylist set;
     * being static, it survives the destruction of a service instance.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gives the playlist only if the store loaded it without being cancelled or failing and it is
     * not too old; otherwise null. A cancelled or failed load leaves the status at LOADING, since
     * no status is set here.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new PlaylistStore();
        if (loader != null) {
            try {
                // Recorded before load(), so loading time is not counted in the age.
                long whenRequested = System.currentTimeMillis();
                loader.load(this, filename);
                if (! loader.isCancelled() && ! loader.isFailed()) {
                    long age = whenRequested - loader.timestamp;
                    // Example: maxAgeMillis 86,400,000 and a store timestamp 90,000,000 ms older
                    // than the request give age 90,000,000, which is over the limit, so the result
                    // is STALE and null. A negative age, from a timestamp after the request, is
                    // STALE as well unless maxAgeMillis is zero or less.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // Since FileNotFoundException is an IOException, catching it first is what makes
                // NOT_FOUND distinct from ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN if no status has been stored. valueOf throws IllegalArgumentException on a
     * string that names no constant, and setStatus stores only name() values.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_FILE, MODE_PRIVATE);
        if (preferences != null && preferences.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Succeeds with SAVED and a SAVED broadcast, or fails with ERROR_SAVING and an error
     * broadcast; a null playlist, a null or empty filename, or an IOException all fail.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && ! filename.equals("")) {
            // Setting SAVING before replacing loader means a CANCEL arriving now does not touch
            // the save's store.
            setStatus(PlaylistStatus.SAVING);
            loader = new PlaylistStore(playlist);
            if (loader == null) return;
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent bintent = new Intent();
                bintent.setAction(BROADCAST_PLAYLIST_SAVED);
                bintent.addCategory(Intent.CATEGORY_DEFAULT);
                bintent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(bintent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If filename is null, the error broadcast carries no EXTRA_FILENAME.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the field, then stores the name with commit(), which writes before it returns, so
     * readStatus called afterwards gets the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences(PREFS_FILE,
                MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Includes the current status name, so the status must be set first; filename and playlistId
     * are attached only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent bintent = new Intent();
        bintent.setAction(BROADCAST_ERROR);
        bintent.addCategory(Intent.CATEGORY_DEFAULT);
        bintent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            bintent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            bintent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(bintent);
    }

    /* Determines whether this service is currently expanding a playlist.
     */
    static boolean isExpanding(ContextWrapper context) {
        // These helpers use the stored status and not any running thread, so LOADING, EXPANDING or
        // SAVING remains stored if the process ends before the job records its next status.
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /* Determines whether this service is currently loading or expanding a
     * playlist.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /* Determines whether this service is currently saving or expanding a
     * playlist.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Can run while a job is still in progress; a loading store is cancelled through its state
        // field, but a store that is saving is not interrupted.
        if (status != PlaylistStatus.SAVING && loader != null &&
                (loader.isPending() || loader.isRunning())) {
            loader.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * For LOAD, EXPAND and SAVE an initial status is set so readStatus reflects the running job,
     * and the job ends with a final status and an outcome broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Playlist playlist;

            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMilliSecs = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                if (filename != null && ! filename.equals("")) {
                    playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Any sign of cancellation beats a loaded playlist: the flag, a cancelled
                    // store, or an expander from an earlier EXPAND in this instance that was
                    // cancelled all give CANCELLED_LOADING.
                    if (cancelled ||
                            ((loader != null && loader.isCancelled()) ||
                             (expander != null && expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent bintent = new Intent();
                            bintent.setAction(BROADCAST_PLAYLIST_LOADED);
                            bintent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Later EXPAND and SAVE intents use this playlist; the status remains
                            // FRESH as set by loadPlaylist.
                            currentPlaylist = playlist;
                            bintent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(bintent);
                        }
                    } else {
                        // EXTRA_STATUS gives the reason: STALE, NOT_FOUND, ERROR_LOADING, or
                        // LOADING if the store reported failure.
                        Intent bintent = new Intent();
                        bintent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        bintent.addCategory(Intent.CATEGORY_DEFAULT);
                        bintent.putExtra(EXTRA_STATUS, status.name());
                        bintent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(bintent);
                    }
                } else {
                    // A null or empty filename is rejected before any store is created.
                    setStatus(PlaylistStatus. ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Builds a new playlist from the current playlist's settings plus tracks from four
                // string-array resources; if there is no current playlist the result is
                // ERROR_EXPANDING right away.
                setStatus(PlaylistStatus.EXPANDING);
                playlist = currentPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.getId();
                    int filesResId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename =
                            intent.getStringExtra(EXTRA_FILENAME);
                    // Because "".equals(null) is false, a missing filename still allows saving,
                    // and savePlaylist then fails with ERROR_SAVING.
                    boolean saveExpandedPlaylist = (! "".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                                    false));
                    Playlist expanded = null;
                    // A CANCEL that arrived earlier ends the job here, before resources are
                    // touched.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
                            if (expander != null) {
                                // A missing extra yields resource ID 0, which is not valid, so
                                // getStringArray throws Resources.NotFoundException; callers have
                                // to pass all four IDs.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The constructor takes id and title; play order, repeat mode and
                                // owner come from the current playlist, and the load mode is
                                // always AUTOMATIC.
                                expanded = expander.setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                        .setPlayOrder(playlist.getPlayOrder())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .setOwner(playlist.getOwner())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // If the expander was cancelled during the build, any result it produced is
                    // discarded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null) {
                            Intent bintent = new Intent();
                            bintent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            bintent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced before sending, so a receiver that
                            // calls getCurrentPlaylist() sees the expanded one.
                            currentPlaylist = expanded;
                            bintent.putExtra(EXTRA_PLAYLIST_ID,
                                    expanded.getId());
                            sendBroadcast(bintent);
                        }
                        // Runs after the EXPANDED broadcast, moving the status from EXPANDED to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        if (saveExpandedPlaylist) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Uses the shared current playlist; if none exists, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /*
         * Handles a CANCEL action at once instead of queueing it behind the
         * intents that are still waiting for onHandleIntent().
         */
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag catches a job that has not yet reached its checks; a job already
                // running is stopped through its store or builder.
                cancelled = true;
                // A store in use for saving is not cancelled, so a file write is not interrupted.
                if (status != PlaylistStatus.SAVING && loader != null) {
                    loader.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the system to stop the service, which calls onDestroy and its second round
                // of cancelling.
                stopSelf();
            }
        }
        // The CANCEL intent still goes to super and is queued, landing in the empty CANCEL branch
        // of onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
