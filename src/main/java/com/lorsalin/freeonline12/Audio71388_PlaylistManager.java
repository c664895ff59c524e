/*
 * Carries out playlist load, expand and save requests in sequence on an IntentService worker
 * thread and announces each result by broadcast. Loading reads a PlaylistStore from disk and keeps
 * its playlist only if the stored timestamp is within the permitted age. Expanding rebuilds the
 * current playlist with tracks from string-array resources and may save the result. Saving writes
 * the current playlist through a fresh PlaylistStore. The three share a playlist kept in a static
 * field, and every status change is committed to private shared preferences so static helpers can
 * answer without a service instance. CANCEL is handled in onStartCommand on the main thread, which
 * sets a flag and marks the store or builder in use as cancelled; the worker checks these once a
 * load or build returns.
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

public class Audio71388_PlaylistManager extends IntentService
{
    /**
     * Intent actions accepted here; LOAD, EXPAND and SAVE are processed in onHandleIntent, whereas
     * CANCEL acts in onStartCommand and is a no-op once it reaches onHandleIntent.
     */
    private final static String ACTION_CANCEL = "com.lorsalin.freeonline12.Audio71388.PlaylistManager.action.CANCEL";
    private final static String ACTION_LOAD   = "com.lorsalin.freeonline12.Audio71388.PlaylistManager.action.LOAD";
    private final static String ACTION_EXPAND = "com.lorsalin.freeonline12.Audio71388.PlaylistManager.action.EXPAND";
    private final static String ACTION_SAVE   = "com.lorsalin.freeonline12.Audio71388.PlaylistManager.action.SAVE";

    /**
     * Success broadcasts, all with CATEGORY_DEFAULT; LOADED, NOT_LOADED and SAVED identify the
     * file, EXPANDED identifies the playlist id.
     */
    private final static String BROADCAST_PLAYLIST_EXPANDED   = "com.lorsalin.freeonline12.Audio71388.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private final static String BROADCAST_PLAYLIST_NOT_LOADED = "com.lorsalin.freeonline12.Audio71388.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private final static String BROADCAST_PLAYLIST_LOADED     = "com.lorsalin.freeonline12.Audio71388.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private final static String BROADCAST_PLAYLIST_SAVED      = "com.lorsalin.freeonline12.Audio71388.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Sent whenever a request fails or is cancelled, always carrying the current status name in
     * EXTRA_STATUS plus the filename or playlist id when known.
     */
    private final static String BROADCAST_ERROR = "com.lorsalin.freeonline12.Audio71388.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys used both by incoming requests and by outgoing broadcasts; they carry no
     * class-specific segment, unlike the action strings.
     */
    static private final String EXTRA_FILENAME                  = "com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME";
    static private final String EXTRA_MAX_AGE_MILLISECS         = "com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static private final String EXTRA_PLAYLIST_ID               = "com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID";
    static private final String EXTRA_STATUS                    = "com.lorsalin.freeonline12.PlaylistManager.extra.STATUS";
    static private final String EXTRA_FILES_RES_ID              = "com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID";
    static private final String EXTRA_TITLES_RES_ID             = "com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID";
    static private final String EXTRA_DESCRIPTIONS_RES_ID       = "com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static private final String EXTRA_TRACK_TYPES_RES_ID        = "com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static private final String EXTRA_SAVE_AFTER_EXPANDING      = "com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Private preferences file and key where setStatus saves the status name and readStatus
     * retrieves it.
     */
    static private final String PREFERENCE_MANAGER = "com.lorsalin.freeonline12.Audio71388.PlaylistManager";
    static private final String PREFERENCE_STATUS  = "STATUS";

    /**
     * Static, so it survives individual service instances and passes data between requests: a
     * successful load or expand replaces it, expand builds on it and save writes it out.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread writes these fields while onStartCommand and onDestroy
     * read or modify them on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore playlistFile;
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Only a CANCEL request sets this and nothing here clears it, so every later load or expand on
     * the same instance ends as cancelled; saves ignore it.
     */
    private volatile boolean cancelled;

    /**
     * An IntentService must always have a constructor that calls the super constructor. The string supplied to
     * the super constructor is used to give a name to the IntentService's worker thread.
     */
    public Audio71388_PlaylistManager()
    {
        super("Audio71388_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only if the file loads and is recent enough, otherwise null,
     * leaving the reason in status. The store goes into the playlistFile field, not a local, so
     * onStartCommand or onDestroy can mark it cancelled mid-load.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge)
    {
        Playlist playlist = null;

        // Try and load the specified playlist from disk
        this.playlistFile = new PlaylistStore();
        if (this.playlistFile != null)
        {
            try
            {
                // Taken before load, so reading time is not counted as part of the file's age.
                final long now = System.currentTimeMillis();
                this.playlistFile.load(this, filename);
                // A cancelled or failed load records no status here; status keeps the caller's
                // value and null is returned.
                if (!this.playlistFile.isCancelled()
                && !this.playlistFile.isFailed())
                {
                    final long elapsedTime = now - this.playlistFile.timestamp;

                    // Any maxAge of zero or below accepts every age. Example: maxAge 86400000 ms
                    // and a file written 90000000 ms ago make elapsedTime larger than maxAge, so
                    // the status is STALE and no playlist is returned; a timestamp in the future
                    // makes elapsedTime negative, also STALE.
                    if (maxAge <= 0
                    || (elapsedTime >= 0
                        && elapsedTime <= maxAge))
                    {
                        playlist = this.playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException has to be caught ahead of its superclass IOException, and
                // it gives a missing file the separate NOT_FOUND status instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return (playlist);
    }

    /**
     * Works from any Context without the running service, since it reads the status saved by
     * setStatus; UNKNOWN if nothing was ever stored. A stored name that matches no PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCE_MANAGER, Context.MODE_PRIVATE);
        if (preferences != null
        && preferences.contains(PREFERENCE_STATUS))
        {
            status = PlaylistStatus.valueOf(preferences.getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Audio71388_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * A null playlist, a null or empty filename or an IOException each end in ERROR_SAVING with an
     * error broadcast; a store that reports cancelled after save is reported as ERROR_SAVING too.
     * On success the status is SAVED and PLAYLIST_SAVED carries the filename.
     */
    private void savePlaylist(final Playlist playlist, final String filename)
    {
        if (playlist != null
        && filename != null
        && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            this.playlistFile = new PlaylistStore(playlist);
            if (this.playlistFile == null)
            {
                return;
            }
            try
            {
                this.playlistFile.save(this, filename);
                if (this.playlistFile.isCancelled())
                {
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                    return;
                }
                setStatus(PlaylistStatus.SAVED);

                final Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(intent);

                // This return keeps a successful save away from the error reporting below, which
                // only rejected arguments or an IOException reach.
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * All status changes pass through here, keeping the field and its stored copy in step.
     */
    private void setStatus(PlaylistStatus status)
    {
        // Always set the instance field value
        this.status = status;

        // Persist the status so that it can be read without an instance
        final SharedPreferences preferences = this.getSharedPreferences(PREFERENCE_MANAGER, Context.MODE_PRIVATE);
        if (preferences != null)
        {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(PREFERENCE_STATUS, status.name());
                // commit writes synchronously, so after setStatus returns, readStatus in this
                // process sees the new value; the worker thread blocks for the disk write.
                editor.commit();
            }
        }
    }

    /**
     * Uses the status field for EXTRA_STATUS, so callers must set the failure status first; a null
     * filename or playlist id omits that extra.
     */
    private void broadcastError(String filename, String playlistId)
    {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        Audio71388_PlaylistManager.this.sendBroadcast(intent);
    }

    /**
     * Looks only at the persisted status, so it reflects the last status written, even by an
     * instance already destroyed.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so both return true for the
     * length of an expand.
     */
    static boolean isLoading(final ContextWrapper contextWrapper)
    {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(final ContextWrapper contextWrapper)
    {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * Runs on the main thread and may overlap a request still running on the worker. While status
     * is SAVING the store is left untouched; otherwise the store and builder are marked cancelled
     * only when still running or pending.
     */
    @Override
    public void onDestroy()
    {
        // Cancel any store or builder task that is still in progress, unless the playlist is being saved
        if (this.status != PlaylistStatus.SAVING
        && this.playlistFile != null
        && (this.playlistFile.isRunning()
            || this.playlistFile.isPending()))
        {
            // The store is cancelled by setting its state field directly, the builder through
            // cancel().
            this.playlistFile.state = TaskState.CANCELLED;
        }
        if (this.playlistExpander != null
        && (this.playlistExpander.isRunning()
            || this.playlistExpander.isPending()))
        {
            this.playlistExpander.cancel();
        }

        // Placed last so the tasks are marked before IntentService.onDestroy stops the worker's
        // looper.
        super.onDestroy();
    }

    /**
     * Handles LOAD, EXPAND and SAVE requests on the IntentService's worker thread.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Intents reach this method one by one in start order, and each finishes before the next
        // begins.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // LOADING is stored first so isLoading returns true for the entire request,
                // argument check included.
                setStatus(PlaylistStatus.LOADING);

                // When the extra is missing the age limit is 24 × 60 × 60 × 1000 = 86400000 ms.
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Default maximum age is one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename means no load is attempted and ERROR_LOADING is
                // reported; a null name is omitted from the broadcast.
                if (fileName != null
                && !"".equals(fileName))
                {
                    final Playlist playlist = loadPlaylist(fileName, maxAge);
                    // Cancellation is taken from three places: the CANCEL flag, the store just
                    // used, and any builder remaining from an earlier expand. If any is set the
                    // request becomes CANCELLED_LOADING, even though a playlist may have been
                    // read.
                    if (!this.cancelled
                    && (this.playlistFile == null
                        || !this.playlistFile.isCancelled())
                    && (this.playlistExpander == null
                        || !this.playlistExpander.isCancelled()))
                    {
                        if (playlist != null)
                        {
                            if (playlist != null)
                            {
                                final Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                                // Set before the broadcast so receivers calling getCurrentPlaylist
                                // see the loaded playlist; status remains FRESH from loadPlaylist.
                                currentPlaylist = playlist;

                                broadcast.putExtra(EXTRA_FILENAME, fileName);
                                Audio71388_PlaylistManager.this.sendBroadcast(broadcast);
                            }
                        }
                        else
                        {
                            // Reached when loadPlaylist gave null without cancellation; the status
                            // extra carries the reason it recorded, for example NOT_FOUND, STALE
                            // or ERROR_LOADING.
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            broadcast.putExtra(EXTRA_STATUS, this.status.name());
                            broadcast.putExtra(EXTRA_FILENAME, fileName);
                            Audio71388_PlaylistManager.this.sendBroadcast(broadcast);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            }

            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // Copied once into a local so the request builds from a single playlist even if
                // setCurrentPlaylist swaps the static field in the meantime.
                final Playlist current = currentPlaylist;
                if (current != null)
                {
                    Playlist playlist = null;
                    final String playlistId = current.getId();
                    // All four extras must refer to string-array resources; a missing extra falls
                    // back to 0, which is not a valid resource id.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs both the flag and a non-empty filename. A null filename passes
                    // here, and savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // The flag is only checked before building; a cancel arriving during the build
                    // reaches the builder via cancel() and is detected by the isCancelled test
                    // below.
                    if (this.cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.getId());
                    }
                    else
                    {
                        if (current != null)
                        {
                            final Resources resources = getResources();
                            if (resources != null)
                            {
                                // Held in a field so a cancel can reach it. The new playlist keeps
                                // the current id and title, copies play order, repeat mode and
                                // owner, uses AUTOMATIC load mode and draws its tracks from the
                                // four resource arrays.
                                this.playlistExpander = new PlaylistBuilder(current.getId(), current.getTitle());
                                if (this.playlistExpander != null)
                                {
                                    final String[] fileUrls = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    playlist = this.playlistExpander
                                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                        .setPlayOrder(current.getPlayOrder())
                                        .setRepeatMode(current.getRepeatMode())
                                        .setOwner(current.getOwner())
                                        .addTracks(fileUrls, titles, descriptions, trackTypes)
                                        .build();
                                }
                            }
                        }
                    }

                    // Only the early cancel branch can leave CANCELLED_EXPANDING here, because the
                    // request started by setting EXPANDING.
                    if (this.status == PlaylistStatus.CANCELLED_EXPANDING)
                    {
                        // Cancelled before building; already reported above.
                    }
                    else if (this.playlistExpander == null
                    || !this.playlistExpander.isCancelled())
                    {
                        // A null playlist at this point comes from a missing Resources object or
                        // an empty build result; either is reported as ERROR_EXPANDING with the
                        // original id.
                        if (playlist != null)
                        {
                            setStatus(PlaylistStatus.EXPANDED);

                            if (playlist != null)
                            {
                                final Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                                // Set before the broadcast so receivers get the expanded playlist
                                // from getCurrentPlaylist.
                                currentPlaylist = playlist;

                                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                                Audio71388_PlaylistManager.this.sendBroadcast(broadcast);
                            }

                            // Follows the EXPANDED broadcast, so receivers see EXPANDED and
                            // afterwards SAVED or an error for the same request.
                            if (saveAfterExpanding)
                            {
                                savePlaylist(playlist, fileName);
                            }
                        }
                        else
                        {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                    else
                    {
                        // The builder was cancelled mid-build, so the current playlist is not
                        // replaced.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // Without a current playlist no id is available, so the error has neither
                    // extra.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }

            else if (ACTION_SAVE.equals(action))
            {
                // Saves the shared playlist as it stands now; a null playlist or an empty filename
                // becomes ERROR_SAVING in savePlaylist.
                setStatus(PlaylistStatus.SAVING);

                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, fileName);
            }

            else if (ACTION_CANCEL.equals(action))
            {
                // Cancel requests are handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives and before it is queued, so CANCEL applies
     * while the worker is busy; super.onStartCommand then queues every intent, CANCEL included.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            // Handle cancel intents immediately, before the worker thread gets to them
            if (ACTION_CANCEL.equals(action))
            {
                // The flag handles a request whose store or builder has not been created yet; the
                // marks below handle one already in progress.
                this.cancelled = true;
                if (this.playlistFile != null)
                {
                    this.playlistFile.state = TaskState.CANCELLED;
                }
                if (this.playlistExpander != null)
                {
                    this.playlistExpander.cancel();
                }

                // stopSelf() without a start id asks the system to stop the service regardless of
                // other pending start requests.
                this.stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
