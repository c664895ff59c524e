package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An IntentService subclass for handling asynchronous tasks requested
 * in an intent. Specifically, it manages the loading and saving of Playlist
 * objects and the expanding (building) of these Playlists.
 * 
 */
public class Audio71444_PlaylistManager extends IntentService {

    // Data
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the IntentService worker thread, and this field is read from both.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only in onStartCommand and never cleared in this class, so after a cancel arrives every
     * later load or expand handled by this instance is reported as cancelled.
     */
    private volatile boolean cancelRequested;
    private volatile PlaylistStore store;
    private volatile PlaylistBuilder builder;

    /**
     * default constructor
     */
    public Audio71444_PlaylistManager() {
        // The name is given to the worker thread that runs onHandleIntent, which handles intents
        // one at a time in arrival order.
        super("Audio71444_PlaylistManager");
    }

    /**
     * getCurrentPlaylist
     * 
     * @return the Playlist the manager is currently dealing with
     */
    static Playlist getCurrentPlaylist() {
        // Static, so the playlist is shared by every instance and outlives the service for as long
        // as the process lives.
        return currentPlaylist;
    }

    /**
     * loadPlaylist loads a previously saved Playlist
     * 
     * @param filename
     *              name of file to load Playlist from
     * @param maxAge
     *              use previously saved Playlist if not more than this time old
     * @return Playlist if one is loaded, otherwise null
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        // Set up the playlist store for use
        store = new PlaylistStore();
        if (store != null) {

            try {

                // Current time, used to work out the age of the file
                long dateEarliest = System.currentTimeMillis();

                // Open file and read in the Playlist
                store.load(this, filename);

                // Unless cancelled or failed, check that
                // it isn't too old to reuse
                if (!store.isCancelled() && !store.isFailed()) {
                    // Age in milliseconds of the stored file, measured from a timestamp taken
                    // before loading so a slow read does not add to it.
                    long file_age = dateEarliest - store.timestamp;
                    // A maxAge of zero or less disables the age check. A negative age, where the
                    // file is stamped later than now, counts as stale. With maxAge 86,400,000, a
                    // file written 90,000,000 ms ago is stale and one written 3,600,000 ms ago is
                    // used.
                    if (maxAge > 0L && (file_age < 0L || file_age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {

                        // Load strings and create Playlist
                        playlist = store.getPlaylist(this);

                        // Set status flag
                        setStatus(PlaylistStatus.FRESH);

                    }
                }

            } catch (FileNotFoundException ex) {
                // This catch must stay above the IOException one: FileNotFoundException is its
                // subclass, and the reverse order does not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }

        // Null for a stale, cancelled, failed, missing or unreadable file; the status set above
        // tells callers which.
        return playlist;
    }

    /**
     * readStatus reads the current PlaylistManager status
     * 
     * @param ctxt context wrapper
     * @return status
     */
    static PlaylistStatus readStatus(ContextWrapper ctxt) {

        // UNKNOWN is returned when no status has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // The preferences file and key must match setStatus. Because the status lives in
        // preferences, it can be read without a running service and keeps the last value written
        // after the service stops.
        SharedPreferences pref = ctxt.getSharedPreferences(
                "com.lorsalin.freeonline12.Audio71444.PlaylistManager", MODE_PRIVATE);
        if (pref != null) {
            if (pref.contains("STATUS")) {
                // valueOf throws IllegalArgumentException for a string that is not a constant
                // name; setStatus only stores name(), so values round-trip.
                status =
                        PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;

    }

    /**
     * setCurrentPlaylist
     * 
     * @param list set the current Playlist
     */
    static void setCurrentPlaylist(Playlist list) {
        // Later EXPAND and SAVE intents work on whatever is set here.
        currentPlaylist = list;
    }

    /**
     * savePlaylist saves the given playlist
     * 
     * @param list
     *              Playlist to save
     * @param filename
     *              name of file to save Playlist to
     */
    private void savePlaylist(Playlist list, String filename) {

        // A null list or a null or empty filename skips saving and ends in ERROR_SAVING. Status
        // becomes SAVING before the store is replaced so onDestroy leaves a save in progress
        // running.
        if (list != null && filename != null && !"".equals(filename)) {

            // Set status to "saving"
            setStatus(PlaylistStatus.SAVING);

            // Set up the playlist store for use
            store = new PlaylistStore(list);
            if (store == null) {
                return;
            }

            try {

                // Save the playlist
                store.save(this, filename);
                if (store.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                    return;
                }

                // Set status flag to "playlist saved"
                setStatus(PlaylistStatus.SAVED);

                // Send broadcast to let others know that we're saved
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(
                        "com.lorsalin.freeonline12.Audio71444.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
                // Receivers get the filename that was written.
                sendBroadcast(broadcastIntent);

                return;

            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }

        // If we get this far, we have an error
        setStatus(PlaylistStatus.ERROR_SAVING);
        // Reached for rejected arguments and for an IOException from save.
        broadcastError(filename, null);

    }

    /**
     * setStatus
     * 
     * @param status set status and store in shared preferences
     */
    private void setStatus(PlaylistStatus status) {

        // Update instance variable
        this.status = status;

        // Store status in shared preferences
        SharedPreferences pref = getSharedPreferences(
                "com.lorsalin.freeonline12.Audio71444.PlaylistManager", MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                // The field was updated first because broadcastError reads it for the STATUS
                // extra.
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so a readStatus call right after sees the new
                // value.
                editor.commit();
            }
        }

    }

    /**
     * broadcastError broadcasts error status
     */
    private void broadcastError(String filename, String playlistId) {

        // Create broadcast intent
        Intent broadcastIntent = new Intent();
        // Callers set the status first and the STATUS extra carries that value. FILENAME and
        // PLAYLIST_ID are added only when not null.
        broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71444.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);

    }

    /**
     * isExpanding
     * 
     * @param ctxt context wrapper
     * @return true if PlaylistManager is currently expanding, otherwise false
     */
    static boolean isExpanding(ContextWrapper ctxt) {
        // Reads the persisted status, so any component holding a context can ask.
        return (readStatus(ctxt) == PlaylistStatus.EXPANDING);
    }

    /**
     * isLoadingOrExpanding
     * 
     * @param ctxt context wrapper
     * @return true if PlaylistManager is currently loading or expanding, otherwise false
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctxt) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        status = readStatus(ctxt);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * isSavingOrExpanding
     * 
     * @param ctxt context wrapper
     * @return true if PlaylistManager is currently saving or expanding, otherwise false
     */
    static boolean isSavingOrExpanding(ContextWrapper ctxt) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        status = readStatus(ctxt);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        // A store that is saving is left alone; a pending or running load is cancelled.
        if ((status != PlaylistStatus.SAVING) && (store != null)
                && (store.isPending() || store.isRunning())) {
            // The store is cancelled by setting its state directly.
            store.state = TaskState.CANCELLED;
        }
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            // Get action from intent
            String action = intent.getAction();

            // Action names carry this class's prefix, while the extra keys are the same as in the
            // other playlist manager.
            if ("com.lorsalin.freeonline12.Audio71444.PlaylistManager.action.LOAD".equals(action)) {

                // Initiate "loading"
                setStatus(PlaylistStatus.LOADING);

                // Get data from intent; the maximum age defaults to one day
                String filename =
                        intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
                // Holds a maximum age in milliseconds and is passed to loadPlaylist as maxAge. The
                // default 86,400,000 is 24 × 60 × 60 × 1000, one day; 0 or less loads regardless
                // of age.
                long dateEarliest =
                        intent.getLongExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                86400000L);

                // If filename isn't null ...
                if (filename != null && !"".equals(filename)) {

                    // Load playlist
                    Playlist list = loadPlaylist(filename, dateEarliest);

                    // Not loaded or cancelled, so send correct broadcast
                    if (cancelRequested || (store != null && store.isCancelled()) ||
                            (builder != null && builder.isCancelled())) {
                        // Cancellation is checked before success so a playlist loaded after a
                        // cancel request is discarded rather than published.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (list != null) {
                        if (list != null) {

                            // Create broadcast intent
                            Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction(
                                    "com.lorsalin.freeonline12.Audio71444.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set the current playlist and notify with broadcast
                            currentPlaylist = list;
                            broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
                                    filename);
                            // currentPlaylist is assigned before the broadcast so receivers
                            // calling getCurrentPlaylist get the new list.
                            sendBroadcast(broadcastIntent);

                        }
                    } else {

                        // Create broadcast intent
                        Intent broadcastIntent = new Intent();

                        broadcastIntent.setAction(
                                "com.lorsalin.freeonline12.Audio71444.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The STATUS extra tells receivers why nothing was loaded, for example
                        // STALE or NOT_FOUND.
                        broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS",
                                status.name());
                        broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
                                filename);
                        sendBroadcast(broadcastIntent);

                    }

                } else {
                    // Reached for a null or empty filename.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if ("com.lorsalin.freeonline12.Audio71444.PlaylistManager.action.EXPAND".equals(action)) {

                // Set status to "expanding"
                setStatus(PlaylistStatus.EXPANDING);

                // Playlist to be expanded
                Playlist sourceList = null;

                // Source playlist ID
                String sourcePlaylistId = null;

                // Filename
                String filename = null;

                boolean saveAfterExpanding = false;

                // Resource IDs of the track string arrays
                int list_files_id = 0;
                int list_titles_id = 0;
                int list_descriptions_id = 0;
                int list_types_id = 0;

                // Final target playlist
                Playlist list = null;

                // Get the current playlist
                sourceList = currentPlaylist;

                // Nothing to expand without a current playlist
                if (sourceList == null) {
                    // Returns at once; the rest of this branch relies on sourceList being set.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // If we have a current playlist
                if (sourceList != null) {

                    // Get source playlist ID
                    sourcePlaylistId = sourceList.getId();

                    // Get data from intent
                    list_files_id = intent.getIntExtra(
                            "com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", 0);
                    // A missing resource extra defaults to 0, and getStringArray throws
                    // Resources.NotFoundException for it, so all four must be supplied.
                    list_titles_id = intent.getIntExtra(
                            "com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", 0);
                    list_descriptions_id = intent.getIntExtra(
                            "com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    list_types_id = intent.getIntExtra(
                            "com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    filename = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
                    // SAVE_AFTER_EXPANDING is read unless the filename is empty; savePlaylist
                    // rejects a null filename itself.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(
                                "com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                }

                // If Cancel Request received
                if (cancelRequested) {

                    // A cancel that arrived before building skips the builder entirely.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourceList.getId());
                    return;

                }

                // If we have a source playlist
                else if (sourceList != null) {

                    // Get resource strings
                    Resources res = getResources();
                    if (res != null) {

                        // Create Builder
                        builder = new PlaylistBuilder(
                                sourceList.getId(),
                                sourceList.getTitle());

                        // Set Playlist values and add the tracks
                        if (builder != null) {

                            // The four arrays go to addTracks in this order: files, titles,
                            // descriptions, types.
                            String[] audioFileName = res.getStringArray(list_files_id);
                            String[] audioFileTitle = res.getStringArray(list_titles_id);
                            String[] audioFileDescription = res.getStringArray(list_descriptions_id);
                            String[] audioFileType = res.getStringArray(list_types_id);

                            // The expanded playlist keeps the source's id, title, load mode,
                            // play order, repeat mode and owner; only the tracks come from resources.
                            list = builder
                                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                    .setPlayOrder(sourceList.getPlayOrder())
                                    .setRepeatMode(sourceList.getRepeatMode())
                                    .setOwner(sourceList.getOwner())
                                    .addTracks(
                                            audioFileName,
                                            audioFileTitle,
                                            audioFileDescription,
                                            audioFileType)
                                    .build();

                        }

                    }

                }

                // Process any further cancel requests
                if (builder != null && builder.isCancelled()) {
                    // Checked before the success branch so a list built under a cancel is dropped
                    // and currentPlaylist keeps the source.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylistId);
                }

                else if (list != null) {

                    // Expansion succeeded
                    setStatus(PlaylistStatus.EXPANDED);

                    if (list != null) {

                        // Create broadcast intent
                        Intent broadcastIntent = new Intent();

                        broadcastIntent.setAction(
                                "com.lorsalin.freeonline12.Audio71444.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Set the current playlist and notify with broadcast
                        currentPlaylist = list;
                        broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID",
                                list.getId());
                        // Sent after currentPlaylist is replaced so receivers read the expanded
                        // list.
                        sendBroadcast(broadcastIntent);
                    }

                    // Saving comes after the EXPANDED broadcast, so the status then ends as SAVED
                    // or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(list, filename);
                    }

                } else {
                    // Reached when resources were unavailable or build returned null.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, sourcePlaylistId);
                }

            } else if ("com.lorsalin.freeonline12.Audio71444.PlaylistManager.action.SAVE".equals(action)) {

                // Initiate "saving"
                setStatus(PlaylistStatus.SAVING);

                // Get data from intent
                String filename =
                        intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");

                // Saves whatever is current; with no current playlist this ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);

            }

            else if ("com.lorsalin.freeonline12.Audio71444.PlaylistManager.action.CANCEL".equals(action)) {

                // Cancelling is handled in onStartCommand

            }

        }

        return;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onStartCommand()
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            String action = intent.getAction();

            // Handled here on the main thread because onHandleIntent would only see this intent
            // after the work in progress has finished.
            if ("com.lorsalin.freeonline12.Audio71444.PlaylistManager.action.CANCEL".equals(action)) {

                cancelRequested = true;

                if (store != null) {
                    // Stops a running load; builder.cancel stops a running expand.
                    store.state = TaskState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }

                // Stop service
                stopSelf();

            }

        }

        // IntentService's own handling runs for every intent, CANCEL included; in onHandleIntent
        // that action does nothing.
        return super.onStartCommand(intent, flags, startId);

    }

}
