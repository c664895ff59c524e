package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} that manages a playlist stored in a file.
 * <p>
 * The following operations are supported:<br>
 * <br>- <b>Load</b> - Load a playlist from given file<br>
 * <br>- <b>Save</b> - Save the current playlist to given file<br>
 * <br>- <b>Expand</b> - Expand the current playlist's tracks from string array resources<br>
 * <br>
 * After each operation, this IntentService reports back by broadcasting an intent so any components
 * that need to can pick up the result of operations and proceed on accordingly. A running
 * operation can be cancelled by sending a Cancel to {@link #onStartCommand(Intent, int, int)}.
 * <p>
 * Successful results of operations are published as broadcasts such as:<br>
 * <br>- PLAYLIST_LOADED - the playlist was loaded
 * <br>- PLAYLIST_NOT_LOADED - the playlist could not be loaded
 * <br>- PLAYLIST_EXPANDED - the playlist was expanded from string resources
 * <br>- PLAYLIST_SAVED - the playlist was saved to file
 * <br>
 * Errors are reported by broadcasting ERROR.
 * <p>
 * The {@link #onHandleIntent(Intent)} method runs in the worker thread of the IntentService.
 * State bookkeeping is done using shared preferences that are read by Activities.
 */
public class Audio71435_PlaylistManager extends IntentService
{
    // Playlist

    private static Playlist currentPlaylist;
    /**
     * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on
     * the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL in onStartCommand on the main thread and read by the worker thread.
     * Nothing in this class sets it back to false.
     */
    private volatile boolean cancelled;
    /**
     * Stored in a field so that onStartCommand and onDestroy can cancel the build the worker
     * thread is running.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Replaced by each load and save, so a cancel reaches only the most recent store.
     */
    private volatile PlaylistStore store;

    public Audio71435_PlaylistManager()
    {
        super("Audio71435_PlaylistManager");
    }

    /**
     * Static, so every instance of this service in the process shares it. It stays null until a
     * LOAD or EXPAND succeeds.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
    	currentPlaylist = playlist;
    }

    /**
     * Gets the status of the playlist manager stored as a shared preference.
     * The playlist manager writes (persists) its status to shared preferences as it processes
     * intents so activities can read its last status when initiating actions.
     *
     * @param context any context (such as an activity) that supports shared preferences
     * @return the persisted status of the playlist manager
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus persistedStatus = PlaylistStatus.UNKNOWN;
        // The file name and the "STATUS" key must match the ones written in setStatus, or this
        // always returns UNKNOWN.
        SharedPreferences prefs = context.getSharedPreferences("com.lorsalin.freeonline12.Audio71435.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
        {
            String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException for a stored name that matches no
            // PlaylistStatus constant.
            persistedStatus = PlaylistStatus.valueOf(statusName);
        }
        return persistedStatus;
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // Leaves the store alone while saving, so a save that is still in flight is not marked
        // cancelled.
        if (status != PlaylistStatus.SAVING)
        {
            if (store != null)
            {
                if (store.isPending() || store.isRunning())
                    store.state = TaskState.CANCELLED;
            }
        }
        if (expander != null)
        {
            if (expander.isPending() || expander.isRunning())
                expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Performs the load, expand or save operation named by the intent's action.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.lorsalin.freeonline12.Audio71435.PlaylistManager.action.LOAD".equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                final String filePathName = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
                // The default of 86,400,000 ms is 24 hours. A value of 0 or less turns off the age
                // check in loadPlaylist.
                long maxAgeMillis = intent.getLongExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filePathName != null && ! "".equals(filePathName))
                {
	                Playlist playlist = loadPlaylist(filePathName, maxAgeMillis);
	                // A cancel can show up as the flag or as the state of the store or expander,
	                // so all three are checked.
	                if (cancelled
                        || (store != null && store.isCancelled())
                        || (expander != null && expander.isCancelled())
                        )
                {
                	setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filePathName, null);
                }
                else if (playlist != null)
                {
                	if (playlist != null)
                	{
	                    Intent playlistIntent = new Intent();
	                    playlistIntent.setAction("com.lorsalin.freeonline12.Audio71435.PlaylistManager.broadcast.PLAYLIST_LOADED");
	                    playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                    // Stored before the broadcast, so receivers that call getCurrentPlaylist
	                    // see the new playlist. The status stays FRESH.
	                    setCurrentPlaylist(playlist);
	                    playlistIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filePathName);
	                    sendBroadcast(playlistIntent);
                	}
                }
                else
                {
                    Intent playlistIntent = new Intent();
                    playlistIntent.setAction("com.lorsalin.freeonline12.Audio71435.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status gives the reason: STALE, NOT_FOUND, ERROR_LOADING, or LOADING
					// when the store reported a failure without throwing.
					playlistIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
				    playlistIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filePathName);
                    sendBroadcast(playlistIntent);
                }
                }
                else
                {
                	setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filePathName, null);
                }
            }
            else if ("com.lorsalin.freeonline12.Audio71435.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();
                Playlist expanded = null;
                String playlistId = "";
				if (playlist == null)
				{
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
				}
				else
				{
					playlistId = playlist.getId();
	                // A missing extra leaves the id at 0, and getStringArray then throws
	                // Resources.NotFoundException.
	                int filesResourceId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", 0);
	                int titlesResourceId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", 0);
	                int descriptionsResourceId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	                int trackTypesResourceId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	                String filePathName = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
	                // "".equals(null) is false, so a missing filename passes this test.
	                // savePlaylist then reports ERROR_SAVING.
	                boolean doSaveAfterExpand = (! "".equals(filePathName))
	                		&& intent.getBooleanExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					if (cancelled)
					{
	                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                    broadcastError(null, playlist.getId());
	                    return;
					}
	                else if (playlist != null)
					{
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            //noinspection ConstantConditions
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
                            if (expander != null)
                            {
                                final String[] files = resources.getStringArray(filesResourceId);
                                final String[] titles = resources.getStringArray(titlesResourceId);
                                final String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                final String[] tracktypes = resources.getStringArray(trackTypesResourceId);
                                expanded = expander.setLoadMode(PlaylistLoadMode.AUTOMATIC)
										.setOwner(playlist.getOwner())
										.setPlayOrder(playlist.getPlayOrder())
										.setRepeatMode(playlist.getRepeatMode())
										.addTracks(files, titles, descriptions, tracktypes)
										.build();
                            }
                        }
                    }

					// Checked even when build() returned a playlist. A cancel during the build
					// discards the result and leaves currentPlaylist unchanged.
					if (expander != null && expander.isCancelled())
	                {
	                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                    broadcastError(null, playlistId);
	                }
	                else if (expanded != null)
	                {
	                	setStatus(PlaylistStatus.EXPANDED);
	                	if (expanded != null)
	                	{
		                    Intent playlistIntent = new Intent();
		                    playlistIntent.setAction("com.lorsalin.freeonline12.Audio71435.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		                    playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                    // Stored before the broadcast for the same reason as in LOAD.
		                    setCurrentPlaylist(expanded);
		                    playlistIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
		                    sendBroadcast(playlistIntent);
	                	}
		                // The save runs after PLAYLIST_EXPANDED has been sent, so receivers get
		                // that first and then PLAYLIST_SAVED or ERROR.
		                if (doSaveAfterExpand)
		                {
		                	savePlaylist(expanded, filePathName);
		                }
	                }
	                else
	                {
	                	setStatus(PlaylistStatus.ERROR_EXPANDING);
	                    broadcastError(null, playlistId);
	                }
				}
            }
            else if ("com.lorsalin.freeonline12.Audio71435.PlaylistManager.action.SAVE".equals(action))
            {
                // Sets SAVING before any check, so an invalid request still passes through SAVING
                // before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.lorsalin.freeonline12.Audio71435.PlaylistManager.action.CANCEL".equals(action))
            {
                // Process in onStartCommand(Intent, int, int), not here
            }
        }
    }

    /**
     * Also processes a playlist cancel command even though an operation as identified by an action
     * in a previous onHandleIntent(Intent) is running. This method performs the cancel operations:
     * sets cancelled to true, cancels the store and the expander (if any), and stops self.
     *
     * @see #onHandleIntent(Intent)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            // CANCEL is handled here on the main thread. IntentService queues intents, so
            // onHandleIntent would see it only after the running operation ends.
            if ("com.lorsalin.freeonline12.Audio71435.PlaylistManager.action.CANCEL".equals(action))
            {
                cancelled = true;
                if (status != PlaylistStatus.SAVING && store != null)
                    store.state = TaskState.CANCELLED;
                if (expander != null)
            		expander.cancel();
            	stopSelf();
            }
        }
        // The CANCEL intent is still queued by super and later reaches onHandleIntent, which
        // ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcastError(String filePathName, String playlistId)
    {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.lorsalin.freeonline12.Audio71435.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the field, so callers must call setStatus before broadcastError for receivers to
        // get the current status.
        errorIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
    	if (filePathName != null)
    		errorIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filePathName);
        if (playlistId != null)
            errorIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(errorIntent);
    }

    /**
     * Loads the playlist from the given file; returns null if it is older than maxAgeMillis
     * (when maxAgeMillis is positive) or could not be loaded.
     */
    private Playlist loadPlaylist(String filePathName, long maxAgeMillis)
    {
        Playlist playlist = null;
    	// Published before load() starts so that a cancel can mark this store while it loads.
    	store = new PlaylistStore();
        if (store != null)
        {
	        try
	        {
		        // Taken before load(), so time spent loading does not count toward the playlist's
		        // age.
		        final long loadStatedMillis = System.currentTimeMillis();
				store.load(this, filePathName);
				if (store.isCancelled() || store.isFailed())
				{
				}
				else
				{
	                // For example, with a lastModified 25 hours before the load started, the age
	                // is 90,000,000 ms. That exceeds 86,400,000 ms, so the result is STALE. A
	                // negative age, where lastModified is later than the start time, is also
	                // STALE.
	                final long msSincePlaylistWasCreated = loadStatedMillis - store.timestamp;
	                if (maxAgeMillis > 0
	                	&& (msSincePlaylistWasCreated < 0 || msSincePlaylistWasCreated > maxAgeMillis))
	                {
	                	setStatus(PlaylistStatus.STALE);	// too old, so the playlist is not returned
	                }
	                else
	                {
		        		// Read only when fresh. A stale or failed load returns null.
		        		playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
	                }
				}
			}
	        catch (FileNotFoundException fnfe)
			{
	        	setStatus(PlaylistStatus.NOT_FOUND);
			}
	        catch (IOException ioe)
			{
	        	ioe.printStackTrace();
	        	setStatus(PlaylistStatus.ERROR_LOADING);
			}
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filePathName)
    {
        // Status and broadcast are the same for a missing playlist and for a missing or empty
        // filename.
        if (playlist == null || filePathName == null || "".equals(filePathName))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filePathName, null);
        }
        else
        {
            setStatus(PlaylistStatus.SAVING);
        	// Replaces the field, so a later cancel or onDestroy acts on this save's store.
        	store = new PlaylistStore(playlist);
        	if (store != null)
        	{
	            try
	            {
	                store.save(this, filePathName);
                    setStatus(PlaylistStatus.SAVED);
                    Intent currentIntent = new Intent();
                    currentIntent.setAction("com.lorsalin.freeonline12.Audio71435.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    currentIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filePathName);
                    sendBroadcast(currentIntent);
		        }
		        catch (IOException ioe)
		        {
		            ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filePathName, null);
		        }
        	}
        }
    }

    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.Audio71435.PlaylistManager", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("STATUS", status.name());
                // commit() writes synchronously, so the new status is stored before the worker
                // sends the broadcast that follows.
                editor.commit();
            }
        }
    }

}
