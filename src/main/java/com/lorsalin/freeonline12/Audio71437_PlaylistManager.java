/*
 * Runs playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread, and reports each outcome as a broadcast that carries the filename, the playlist id or
 * the status name. A successful load or expand stores its result in the static pl, and every later
 * expand or save works on pl, so a LOAD (or setPlaylist) has to come before EXPAND or SAVE. Each
 * step writes its status to a private SharedPreferences file, so the static readStatus helpers can
 * report progress to any context. A CANCEL intent is caught in onStartCommand on the main thread,
 * where it can reach the running store or builder through the volatile fields.
 */
package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio71437_PlaylistManager extends IntentService {

    /**
     * Kept in memory for broadcast extras and for the SAVING checks in onDestroy and
     * onStartCommand, and also written to preferences by setStatus; volatile because the worker
     * thread writes it while main-thread callbacks read it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save, and kept in a field so that main-thread cancel code can mark
     * the task in progress as cancelled.
     */
    private volatile PlaylistStore store;
    /**
     * Set just before a build starts so that onStartCommand or onDestroy can call cancel() on it
     * while addTracks and build run on the worker thread.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Set on the main thread when a CANCEL intent arrives, before that intent reaches the queue;
     * the worker reads it after loading and before expanding.
     */
    private volatile boolean cancelled;

    /**
     * Static, so every instance in the process shares it and it outlives the service instance;
     * load and expand overwrite it only when they succeed.
     */
    private static Playlist pl;

    static Playlist getPlaylist() { return pl; }

    // Default constructor needed for creating an instance from the manifest
    public Audio71437_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio71437_PlaylistManager");
    }

    // Note that we're running in SYNCHRONOUS mode!
    @Override protected void onHandleIntent(Intent intent) {
        // The platform may deliver a null intent, and it is ignored.
        if (intent == null) { return; }
        final String action = intent.getAction();

        // LOADING THE PLAYLIST
        if (actionLoad.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(extraFilename);
            // The default of 86400000 ms is 24 hours; zero or a negative value turns off the age
            // check in loadPlaylist.
            final long maxAgeMillisecs = intent.getLongExtra(extraMaxAgeMillisecs, 86400000);

            // We need a filename
            if (filename == null || "".equals(filename)) {
                // A missing or empty filename is reported on the error action, not on
                // PLAYLIST_NOT_LOADED.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            // Load!
            final Playlist pll = loadPlaylist(filename, maxAgeMillisecs);
            // Cancellation is checked first, so a load that was cancelled reports
            // CANCELLED_LOADING even when a playlist came back, and pl is left as it was.
            if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
            {
                // LOAD CANCELLED
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (pll
                    == null) {
                // LOAD FAILED
                Intent stoppedIntent = new Intent();
                // Reached when loadPlaylist returned null without a cancel, and the status extra
                // gives the reason: NOT_FOUND, STALE or ERROR_LOADING, or still LOADING when the
                // store reported failure, because that path sets no status.
                stoppedIntent.setAction(actionBroadcastPlaylistNotLoaded);
                stoppedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                stoppedIntent.putExtra(extraPlaylistStatus, status.name());
                stoppedIntent.putExtra(extraFilename, filename);
                this.sendBroadcast(stoppedIntent);
            } else {
                // LOAD SUCCESS
                if (pll
                        != null) {
                    // Notify success of the LOAD
                    final Intent loadedIntent = new Intent();
                    loadedIntent.setAction(actionBroadcastPlaylistLoaded);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // pl is assigned before the broadcast so that receivers calling getPlaylist()
                    // see the new playlist; the status stays FRESH, as loadPlaylist set it.
                    pl = pll;
                    loadedIntent.putExtra(extraFilename, filename);
                    sendBroadcast(loadedIntent);
                }
            }
        }

        // EXPANDING THE PLAYLIST
        else if (actionExpand.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expands whatever pl holds at this moment, whether it came from an earlier LOAD, an
            // EXPAND or setPlaylist.
            final Playlist playlist2Expand = pl;
            if (playlist2Expand == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String playlistId = playlist2Expand.getId(); // For error handling

            // Expansion parameters
            final int audioFilesResId = intent.getIntExtra(extraFilesResId, 0);
            // All four ids default to 0, and Resources.getStringArray throws
            // Resources.NotFoundException for an id that names no resource, so the caller must
            // send every one of these extras.
            final int audioTitlesResId = intent.getIntExtra(extraTitlesResId, 0);
            final int audioDescResId = intent.getIntExtra(extraDescriptionsResId, 0);
            final int audioTypesResId = intent.getIntExtra(extraTrackTypesResId, 0);
            final String filename = intent.getStringExtra(extraFilename);
            // Only an empty filename turns saving off here; a null filename with the flag set
            // still reaches savePlaylist, which then reports ERROR_SAVING.
            final boolean saveAfterExpanding =
                    !"".equals(filename) && intent.getBooleanExtra(extraSaveAfterExpanding, false);

            // EXPAND!
            final Playlist expandedPlayList;

            // A cancel that arrived before expansion began stops here, before any builder is made,
            // and the error carries the source playlist id.
            if (cancelled) {
                expandedPlayList = null;
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist2Expand.getId());
                return;
            } else if (playlist2Expand
                    == null) {
                expandedPlayList = null;
            } else {
                final Resources res = getResources();

                if (res
                        == null) {
                    expandedPlayList = null;
                } else {
                    // The new playlist keeps the source's id and title, and copies its play order,
                    // repeat mode and owner in the chain below, with load mode forced to
                    // AUTOMATIC.
                    expander = new PlaylistBuilder(
                            playlist2Expand.getId(),
                            playlist2Expand.getTitle());

                    if (expander
                            != null) {
                        final String[] audioFiles, audioTitles, audioDescriptions, audioTrackTypes;
                        // The four arrays are passed to addTracks side by side, so the resources
                        // are expected to list the same tracks in the same order.
                        audioFiles = res.getStringArray(audioFilesResId);
                        audioTitles = res.getStringArray(audioTitlesResId);
                        audioDescriptions = res.getStringArray(audioDescResId);
                        audioTrackTypes = res.getStringArray(audioTypesResId);
                        expandedPlayList = expander
                                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                .setPlayOrder(playlist2Expand.getPlayOrder())
                                .setRepeatMode(playlist2Expand.getRepeatMode())
                                .setOwner(playlist2Expand.getOwner())
                                .addTracks(audioFiles, audioTitles, audioDescriptions, audioTrackTypes)
                                .build();
                    } else {
                        expandedPlayList = null;
                    }
                }
            }

            // A builder cancel takes precedence over any playlist that build returned, so that
            // result is thrown away.
            if (expander
                    != null && expander.isCancelled()) {
                // EXPAND CANCELLED
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else {
                // EXPAND SUCCESS
                if (expandedPlayList != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // Notify success of the EXPAND
                    if (expandedPlayList != null) {
                        final Intent expandedIntent = new Intent();
                        expandedIntent.setAction(actionBroadcastPlaylistExpanded);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // pl is replaced by the expanded playlist before the broadcast, and the
                        // broadcast carries only its id, so receivers read the playlist itself
                        // through getPlaylist().
                        pl = expandedPlayList;
                        expandedIntent.putExtra(extraPlaylistId, expandedPlayList.getId());
                        sendBroadcast(expandedIntent);
                    }
                    // If asked to, save audio after expanding
                    if (saveAfterExpanding) {
                        // Runs after the EXPANDED broadcast, so the final status is SAVED or
                        // ERROR_SAVING and a second saved or error broadcast follows.
                        savePlaylist(expandedPlayList, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
        }

        // SAVING THE PLAYLIST
        else if (actionSave.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(extraFilename); // Filename for the save
            // Saves the static pl; if no playlist has been loaded or set, savePlaylist reports
            // ERROR_SAVING with this filename.
            savePlaylist(pl, filename);
        }

        // CANCELLING SAVE/LOAD/EXPAND
        else if (actionCancel.equals(action)) {
            // Cancelling is handled in onStartCommand()
        }
    }

    /**
     * On success it returns right after the saved broadcast; a null playlist, a null or empty
     * filename, or an IOException all fall through to the shared ERROR_SAVING tail.
     */
    private void savePlaylist(Playlist playlistForSave, String filename) {
        if (playlistForSave != null && filename != null
                && !"".equals(filename)) // Filename for the save
        {
            // Set again here because the expand path arrives with status EXPANDED, and onDestroy
            // and onStartCommand leave the store alone while the status is SAVING.
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlistForSave);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    final Intent savedIntent = new Intent();
                    savedIntent.setAction(actionBroadcastPlaylistSaved);
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra(extraFilename, filename);
                    sendBroadcast(savedIntent);
                    return;
                } catch (IOException e) {
                    // The exception is only logged, and the error broadcast below reports it.
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Returns the stored playlist only when the load finished and its saved timestamp is recent
     * enough; every other case returns null and usually leaves a status that explains why.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist pl = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                // Taken before the load begins, so the age is measured from the start of the
                // request and the time spent loading does not count.
                long now = System.currentTimeMillis();
                store.load(this, filename);

                if (store.isCancelled() || store.isFailed()) {
                    // Loading was cancelled or interrupted
                    return null;
                }

                // Example: now = 1000 and timestamp = 400 give an age of 600, so with a max age of
                // 500 the playlist is STALE, and with a max age of 0 it is accepted.
                long timeSavedAgo = now - store.timestamp;

                // A negative age, where the saved timestamp is later than now, also counts as
                // stale.
                if (maxAgeMillisecs > 0
                        && (timeSavedAgo < 0 || timeSavedAgo > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                } else {
                    pl = store.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException nfe) {
                // This catch has to come before the IOException catch because
                // FileNotFoundException is a subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return pl;
    }

    /**
     * The status extra is read from the current field, so callers must call setStatus before this
     * method.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent errorIntent = new Intent();
        errorIntent.setAction(actionBroadcastPlaylistError);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(extraPlaylistStatus, status.name());
        if (filename != null) { errorIntent.putExtra(extraFilename, filename); }
        if (playlistId != null) { errorIntent.putExtra(extraPlaylistId, playlistId); }
        sendBroadcast(errorIntent);
    }

    // CONTROL INTERFACE (INTENTS)
    private static final String AUDIO_PLAYLIST_MANAGER_SETTINGS =
            "com.lorsalin.freeonline12.Audio71437.PlaylistManager", actionLoad =
            "com.lorsalin.freeonline12.Audio71437.PlaylistManager.action.LOAD", actionExpand =
            "com.lorsalin.freeonline12.Audio71437.PlaylistManager.action.EXPAND", actionSave =
            "com.lorsalin.freeonline12.Audio71437.PlaylistManager.action.SAVE", actionCancel =
            "com.lorsalin.freeonline12.Audio71437.PlaylistManager.action.CANCEL",

    extraFilename = "com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
            extraFilesResId =
                    "com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID",
            extraTitlesResId =
                    "com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID",
            extraDescriptionsResId =
                    "com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            extraTrackTypesResId =
                    "com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID",
    extraMaxAgeMillisecs = "com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS",
            extraPlaylistId = "com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID",
            extraSaveAfterExpanding =
                    "com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            extraPlaylistStatus = "com.lorsalin.freeonline12.PlaylistManager.extra.STATUS",

    actionBroadcastPlaylistLoaded =
            "com.lorsalin.freeonline12.Audio71437.PlaylistManager.broadcast.PLAYLIST_LOADED",
            actionBroadcastPlaylistNotLoaded =
                    "com.lorsalin.freeonline12.Audio71437.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
    actionBroadcastPlaylistExpanded =
            "com.lorsalin.freeonline12.Audio71437.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
            actionBroadcastPlaylistSaved =
                    "com.lorsalin.freeonline12.Audio71437.PlaylistManager.broadcast.PLAYLIST_SAVED",
    actionBroadcastPlaylistError =
            "com.lorsalin.freeonline12.Audio71437.PlaylistManager.broadcast.ERROR";

    /**
     * Can be called from any component without the service running; it returns UNKNOWN when no
     * status was ever stored, and valueOf throws IllegalArgumentException if the stored text names
     * no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper anyContext) {
        PlaylistStatus curStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = anyContext
                .getSharedPreferences(AUDIO_PLAYLIST_MANAGER_SETTINGS, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                curStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return curStatus;
    }

    /**
     * commit() writes synchronously, so a readStatus call made after this returns sees the new
     * value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        final SharedPreferences prefs = this.getSharedPreferences(AUDIO_PLAYLIST_MANAGER_SETTINGS, MODE_PRIVATE);
        if (prefs
                != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * These helpers read the stored status, which persists across service instances until the next
     * setStatus.
     */
    static boolean isExpanding(ContextWrapper c) {
        return readStatus(c) == PlaylistStatus.EXPANDING;
    }

    /* Boolean helper methods */
    static boolean isLoadingOrExpanding(ContextWrapper c)
    {
        final PlaylistStatus status = readStatus(c);
        return
                status == PlaylistStatus.LOADING ||
                        status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper c)
    {
        final PlaylistStatus status = readStatus(c);
        return
                status == PlaylistStatus.SAVING ||
                        status == PlaylistStatus.EXPANDING;
    }

    /**
     * Lets a caller supply the playlist that EXPAND or SAVE will use without a LOAD first.
     */
    static void setPlaylist(Playlist newPlaylist) {
        pl = newPlaylist;
    }

    @Override public void onCreate() {

        super.onCreate();
    }

    @Override public void onDestroy() {
        // Cancel any loading, saving, or expanding going on
        if (status != PlaylistStatus.SAVING && store != null && (store.isRunning()
                || store.isPending())) {
            // A save in progress is left alone, and only a store that is running or pending is
            // marked cancelled.
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel can reach a task the worker
     * is busy with.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && actionCancel.equals(intent.getAction())) {
            // The flag is never reset, so this instance treats later load and expand requests as
            // cancelled too.
            cancelled = true;
            if (status != PlaylistStatus.SAVING && store != null) {
                store.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still queued through super, but onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

}
