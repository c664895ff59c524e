/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome to the rest of the app through implicit broadcasts. onHandleIntent
 * dispatches on the intent action to loadPlaylist, the expand branch or savePlaylist. Successful
 * loads and expansions replace the static currentPlaylist, which later expand and save requests
 * read. Every state change goes through setStatus, which also commits it to private
 * SharedPreferences, so readStatus and the is… helpers can report progress from any context
 * without a service instance. Cancellation arrives through onStartCommand on the main thread and
 * reaches the worker through volatile fields.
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
 * IntentService hands intents to onHandleIntent one after another on a single worker thread, so a
 * load, expand and save never overlap within this service; only onStartCommand and onDestroy run
 * on the main thread alongside them.
 */
public class Audio71438_PlaylistManager extends IntentService {

    // Constants (public)
    public static final String ACTION_LOAD="com.lorsalin.freeonline12.Audio71438.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE="com.lorsalin.freeonline12.Audio71438.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND="com.lorsalin.freeonline12.Audio71438.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL="com.lorsalin.freeonline12.Audio71438.PlaylistManager.action.CANCEL";
    /**
     * Extra keys omit the class-specific segment that the action and broadcast names carry, so
     * senders and receivers fill and read extras under these names.
     */
    public static final String EXTRA_STATUS="com.lorsalin.freeonline12.PlaylistManager.extra.STATUS";
    public static final String EXTRA_MAX_AGE_MILLISECS="com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID="com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID="com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID="com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID="com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING="com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILENAME="com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID="com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Every broadcast is sent with CATEGORY_DEFAULT; SAVED and LOADED carry EXTRA_FILENAME,
     * EXPANDED carries EXTRA_PLAYLIST_ID, NOT_LOADED adds EXTRA_STATUS and EXTRA_FILENAME, and
     * ERROR carries EXTRA_STATUS plus whichever of filename and id is non-null.
     */
    public static final String BROADCAST_PLAYLIST_SAVED="com.lorsalin.freeonline12.Audio71438.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_LOADED="com.lorsalin.freeonline12.Audio71438.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED="com.lorsalin.freeonline12.Audio71438.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED="com.lorsalin.freeonline12.Audio71438.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR="com.lorsalin.freeonline12.Audio71438.PlaylistManager.broadcast.ERROR";

    // Constants (default values for preferences etc)
    private static final String PREFERENCES_KEY="com.lorsalin.freeonline12.Audio71438.PlaylistManager";
    /**
     * readStatus checks contains before getString, so this default only matters if the key is
     * absent at the moment of reading.
     */
    private static final String DEFAULT_STATUS=PlaylistStatus.UNKNOWN.name();
    private static final String PREFERENCES_KEY_STATUS="STATUS";
    /**
     * 86400000 ms is 24 hours; used when a load intent omits EXTRA_MAX_AGE_MILLISECS.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS=86400000L;
    /**
     * Default for the four resource-id extras of an expand request; 0 is not a valid Android
     * resource id, so getStringArray throws Resources.NotFoundException if any of them is missing.
     */
    private static final int DEFAULT_NON_RESOURCE_ID=0;

    // Attributes
    private static Playlist currentPlaylist;
    /**
     * Written on the worker thread by setStatus and read on the main thread by onDestroy, hence
     * volatile; starts as UNKNOWN and is not restored from preferences.
     */
    private volatile PlaylistStatus status;
    /**
     * Kept in a field, replaced on each expand, so onStartCommand and onDestroy can cancel a build
     * from the main thread.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Holds the store of the most recent load or save; onStartCommand and onDestroy cancel it by
     * writing its state field directly.
     */
    private volatile PlaylistStore loader;
    /**
     * Set by ACTION_CANCEL and never cleared, so every later load or expand handled by this
     * instance reports a cancelled status.
     */
    private volatile boolean cancelled;

    // No-arg constructor: need this for Android to be able to construct an instance
    public Audio71438_PlaylistManager() {
        // The name only labels the IntentService worker thread.
        super("Audio71438_PlaylistManager");
        status=PlaylistStatus.UNKNOWN;
    }

    // getter (package-protected)
    static Playlist getCurrentPlaylist() {
        // currentPlaylist is static, so it outlives each service instance and is shared with
        // callers of setCurrentPlaylist; load and expand replace it only on success.
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancel any background task that may still be running, except saving
        if (status!=PlaylistStatus.SAVING) {
            // The enclosing check leaves a save in progress alone, so only a pending or running
            // load is cancelled here.
            if ((loader!=null)&&((loader.isPending())||(loader.isRunning()))) loader.state=TaskState.CANCELLED;
        }
        // Unlike the loader, the expander is cancelled even when status is SAVING.
        if ((expander!=null)&&((expander.isPending())||(expander.isRunning()))) expander.cancel();
        super.onDestroy();
    }

    /**
     * Runs on the main thread as each intent arrives, before IntentService queues it, which lets a
     * cancel reach a load or expand already running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent!=null) {
            final String action=intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Just record the fact that we have been cancelled and abort any service-related tasks
                cancelled=true;
                if (loader!=null) loader.state=TaskState.CANCELLED;
                if (expander!=null) expander.cancel();
                // stopSelf asks the system to stop the service, which leads to onDestroy.
                stopSelf();
            }
        }
        // Passing the intent on queues it for onHandleIntent, where ACTION_CANCEL is a no-op;
        // every other action reaches the worker only through this call.
        return super.onStartCommand(intent,flags,startId);
    }

    /**
     * Each branch first sets an in-progress status so the persisted value shows the operation
     * before any file or resource work starts, then ends with an outcome broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent!=null) {
            final String action=intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename=intent.getStringExtra(EXTRA_FILENAME);
                // A zero or negative max age turns off the staleness check in loadPlaylist.
                final long pref_max_age_millisecs=intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,DEFAULT_MAX_AGE_MILLISECS);
                // A null or empty filename fails before any store is created; the error broadcast
                // then has ERROR_LOADING and, for null, no filename.
                if ((filename==null)||("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename,null);
                } else {
                    // Returns null for stale, missing, unreadable, failed or cancelled loads,
                    // leaving the reason in status.
                    Playlist loadedPlaylist=loadPlaylist(filename,pref_max_age_millisecs);
                    // Cancellation is checked after the load, so a cancel that arrives mid-load
                    // still wins over a result; the expander clause also catches an expander
                    // cancelled during an earlier expand on this instance.
                    if ((cancelled)||((loader!=null)&&(loader.isCancelled()))||((expander!=null)&&(expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename,null);
                    } else {
                        if (loadedPlaylist!=null) {
                            // Report success to UI
                            if (loadedPlaylist!=null) {
                                final Intent loadedBroadcastIntent=new Intent();
                                loadedBroadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                loadedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before sending, so a receiver calling getCurrentPlaylist
                                // sees the new playlist.
                                currentPlaylist=loadedPlaylist;
                                loadedBroadcastIntent.putExtra(EXTRA_FILENAME,filename);
                                sendBroadcast(loadedBroadcastIntent);
                            }
                        } else {
                            // Report failure to UI
                            final Intent notLoadedBroadcastIntent=new Intent();
                            notLoadedBroadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status tells receivers why nothing was loaded: STALE, NOT_FOUND
                            // or ERROR_LOADING, FRESH if getPlaylist returned null, or still
                            // LOADING when the store reported failure without throwing.
                            notLoadedBroadcastIntent.putExtra(EXTRA_STATUS,status.name());
                            notLoadedBroadcastIntent.putExtra(EXTRA_FILENAME,filename);
                            sendBroadcast(notLoadedBroadcastIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Builds a full playlist from the current shallow one plus four string-array
                // resources whose ids the intent supplies.
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local so the whole expansion works on one playlist even if
                // setCurrentPlaylist replaces the static field meanwhile.
                final Playlist shallowPlaylist=currentPlaylist;
                final String curPlaylistId;
                int playlistFilesResId,playlistTitlesResId,playlistDescrResId,playlistTrackTypesResId;
                String playlistFilename;
                boolean playlistSaveAfterExpanding;
                Playlist expandedPlaylist;
                if (shallowPlaylist!=null) {
                    curPlaylistId=shallowPlaylist.getId();
                    playlistFilesResId=intent.getIntExtra(EXTRA_FILES_RES_ID,DEFAULT_NON_RESOURCE_ID);
                    playlistTitlesResId=intent.getIntExtra(EXTRA_TITLES_RES_ID,DEFAULT_NON_RESOURCE_ID);
                    playlistDescrResId=intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,DEFAULT_NON_RESOURCE_ID);
                    playlistTrackTypesResId=intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,DEFAULT_NON_RESOURCE_ID);
                    playlistFilename=intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off but null does not, so with the flag set a
                    // null filename reaches savePlaylist and ends as ERROR_SAVING.
                    playlistSaveAfterExpanding=("".equals(playlistFilename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,false));
                    // This only sees a cancel that came before the build starts; one that comes
                    // during the build is caught by the expander check afterward.
                    if (cancelled) {
                        // If we have been cancelled, don't proceed
                        expandedPlaylist=null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String)null,shallowPlaylist.getId());
                        return;
                    } else {
                        if (shallowPlaylist!=null) {
                            Resources rscs=getResources();
                            if (rscs!=null) {
                                // Assigned before building so onStartCommand or onDestroy can
                                // cancel this build from the main thread.
                                expander=new PlaylistBuilder(shallowPlaylist.getId(),shallowPlaylist.getTitle());
                                if (expander!=null) {
                                    final String[] files=rscs.getStringArray(playlistFilesResId);
                                    final String[] titles=rscs.getStringArray(playlistTitlesResId);
                                    final String[] descr=rscs.getStringArray(playlistDescrResId);
                                    final String[] trackTypes=rscs.getStringArray(playlistTrackTypesResId);
                                    // The result keeps the shallow playlist's id, title, play
                                    // order, repeat mode and owner, and uses automatic load mode.
                                    expandedPlaylist=expander
                                            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                            .setPlayOrder(shallowPlaylist.getPlayOrder())
                                            .setRepeatMode(shallowPlaylist.getRepeatMode())
                                            .setOwner(shallowPlaylist.getOwner())
                                            .addTracks(files,titles,descr,trackTypes)
                                            .build();
                                } else expandedPlaylist=null;
                            } else expandedPlaylist=null;
                        } else expandedPlaylist=null;
                    }
                    // Checked before the result, so a cancel during the build is reported as
                    // CANCELLED_EXPANDING even when build returned a playlist.
                    if ((expander!=null)&&(expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String)null,curPlaylistId);
                    } else if (expandedPlaylist!=null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist!=null) {
                            final Intent expandedBroadcastIntent=new Intent();
                            expandedBroadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting, as with loading, so receivers read the
                            // expanded playlist.
                            currentPlaylist=expandedPlaylist;
                            expandedBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID,expandedPlaylist.getId());
                            sendBroadcast(expandedBroadcastIntent);
                        }
                        // Runs after the EXPANDED broadcast on the same worker thread, so
                        // receivers get EXPANDED first and then SAVED or ERROR, with status
                        // passing through SAVING.
                        if (playlistSaveAfterExpanding) savePlaylist(expandedPlaylist,playlistFilename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String)null,curPlaylistId);
                    }
                } else {
                    // No current playlist to expand, so the error carries neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String)null,(String)null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename=intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current now; if that is null, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist,filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Nothing to do here: ACTION_CANCEL is handled in onStartCommand()
            }
        }
    }

    /**
     * The clock is read before loading, and the age is that time minus the store's timestamp once
     * load returns without throwing.
     */
    private Playlist loadPlaylist(String filename,long pref_max_age_millisecs) {
        Playlist loadedPlaylist=null;
        loader=new PlaylistStore();
        if (loader!=null) {
            try {
                long now=System.currentTimeMillis();
                loader.load(this,filename);
                if ((!loader.isCancelled())&&(!loader.isFailed())) {
                    long age_millisec=now-loader.timestamp;
                    // With the default 86400000 ms limit, a timestamp 90000000 ms before now gives
                    // an age over the limit and the status STALE; a timestamp after now gives a
                    // negative age and is also STALE.
                    if ((pref_max_age_millisecs>0)&&((age_millisec<0)||(age_millisec>pref_max_age_millisecs))) {
                        // Too stale: Don't load
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loadedPlaylist=loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // Not much to be done here
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first;
                // every other I/O error becomes ERROR_LOADING.
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Shared by ACTION_SAVE and save-after-expand; null playlist, null or empty filename and
     * IOException all fall through to the ERROR_SAVING tail below.
     */
    private void savePlaylist(Playlist playlistToSave,String filename) {
        if ((playlistToSave!=null)&&(filename!=null)&&(!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the loader field, so ACTION_CANCEL can cancel the save, while onDestroy
            // skips it because status is SAVING.
            loader=new PlaylistStore(playlistToSave);
            try {
                if (loader!=null) {
                    loader.save(this,filename);
                    // A cancelled save is reported as ERROR_SAVING, not as a separate cancelled
                    // status.
                    if (loader.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_SAVING);
                        broadcastError(filename,null);
                        return;
                    }
                    setStatus(PlaylistStatus.SAVED);
                    final Intent savedBroadcastIntent=new Intent();
                    savedBroadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    savedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedBroadcastIntent.putExtra(EXTRA_FILENAME,filename);
                    sendBroadcast(savedBroadcastIntent);
                }
                // Returning here keeps the success path out of the error tail below.
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename,null);
    }

    // This is a convenience method that also saves the status to the preferences for later use
    private void setStatus(PlaylistStatus updatedStatus) {
        // commit writes synchronously, so readStatus elsewhere sees the value once this returns;
        // setStatus is only called from onHandleIntent and its helpers on the worker thread, so
        // the blocking write does not hold up the main thread.
        status=updatedStatus;
        // Save new status to Preferences
        SharedPreferences prefs=getSharedPreferences(PREFERENCES_KEY,Context.MODE_PRIVATE);
        if (prefs!=null) {
            SharedPreferences.Editor editor=prefs.edit();
            if (editor!=null) {
                // Record the (updated) status
                editor.putString(PREFERENCES_KEY_STATUS,updatedStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the status field, so callers set the failure status first; a null filename or id is
     * left out of the intent.
     */
    private void broadcastError(final String filename,final String curPlaylistId) {
        // Report error to UI
        Intent loadedBroadcastIntent=new Intent();
        loadedBroadcastIntent.setAction(BROADCAST_ERROR);
        loadedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        loadedBroadcastIntent.putExtra(EXTRA_STATUS,status.name());
        if (filename!=null) loadedBroadcastIntent.putExtra(EXTRA_FILENAME,filename);
        if (curPlaylistId!=null) loadedBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID,curPlaylistId);
        sendBroadcast(loadedBroadcastIntent);
    }
    
    /**
     * Returns UNKNOWN when nothing is stored; setStatus stores name(), which valueOf maps back,
     * and any other stored text would make valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        // This just returns the stored status from preferences
        PlaylistStatus retVal=PlaylistStatus.UNKNOWN;
        SharedPreferences prefs=cw.getSharedPreferences(PREFERENCES_KEY,Context.MODE_PRIVATE);
        if ((prefs!=null)&&(prefs.contains(PREFERENCES_KEY_STATUS))) retVal=PlaylistStatus.valueOf(prefs.getString(PREFERENCES_KEY_STATUS,DEFAULT_STATUS)); 
        return retVal;
    }

    /**
     * These helpers report the last persisted status, which stays as written after the service
     * stops until the next setStatus.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status=readStatus(cw);
        return ((status==PlaylistStatus.LOADING)||(status==PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status=readStatus(cw);
        return ((status==PlaylistStatus.SAVING)||(status==PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus status=readStatus(cw);
        return (status==PlaylistStatus.EXPANDING);
    }
    
    /**
     * Lets callers set the playlist that ACTION_EXPAND and ACTION_SAVE will use; the next
     * successful load or expand overwrites it.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Normally the current playlist is set during loading, but callers may also set it directly
        currentPlaylist=playlist;
    }
}
