/*
 * Serves playlist load, expand and save requests in turn on an IntentService worker thread and
 * announces each result with a broadcast. LOAD reads a stored playlist with PlaylistStore, keeps
 * it only when it is recent enough, and publishes it through the static currentPlaylist. EXPAND
 * builds a fuller playlist from that one plus four string-array resources with PlaylistBuilder,
 * replaces currentPlaylist and may save it, while SAVE writes currentPlaylist to a named file.
 * Each status is persisted to SharedPreferences so static helpers can query progress from any
 * context. CANCEL is handled in onStartCommand on the main thread, flagging the instance and
 * cancelling the live store and builder.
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

public class Audio71441_PlaylistManager extends IntentService
{
	/**
	 * Static and shared by every instance, outliving the service; LOAD and EXPAND write it and
	 * EXPAND and SAVE read it, so a playlist has to be loaded or set through setCurrentPlaylist
	 * first.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Preferences file whose only key, "STATUS", is written by setStatus and read by getStatus.
	 */
	private static final String PREFS = "com.lorsalin.freeonline12.Audio71441.PlaylistManager";

	private static final String ACTION_CANCEL = "com.lorsalin.freeonline12.Audio71441.PlaylistManager.action.CANCEL";
	private static final String ACTION_EXPAND = "com.lorsalin.freeonline12.Audio71441.PlaylistManager.action.EXPAND";
	private static final String ACTION_LOAD = "com.lorsalin.freeonline12.Audio71441.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.lorsalin.freeonline12.Audio71441.PlaylistManager.action.SAVE";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_FILENAME = "com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILE_RES_ID = "com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.lorsalin.freeonline12.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_TITLES_RES_ID = "com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * Each broadcast adds CATEGORY_DEFAULT, so a receiving filter has to include that category;
	 * the extras carry only a filename, playlist id or status name, never the playlist.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.lorsalin.freeonline12.Audio71441.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.lorsalin.freeonline12.Audio71441.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.lorsalin.freeonline12.Audio71441.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.lorsalin.freeonline12.Audio71441.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.lorsalin.freeonline12.Audio71441.PlaylistManager.broadcast.ERROR";

	/**
	 * Volatile because the worker thread in onHandleIntent and the main thread in onStartCommand
	 * and onDestroy both use it; broadcastError and the not-loaded broadcast report this value.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The store of the current load or save, reachable from the main thread for cancelling; every
	 * load or save assigns a new one.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistBuilder expander;
	/**
	 * Only a CANCEL sets it and nothing clears it, so afterwards each LOAD on this instance ends
	 * as CANCELLED_LOADING and each EXPAND as CANCELLED_EXPANDING.
	 */
	private volatile boolean cancelled;

	public Audio71441_PlaylistManager()
	{
		super("Audio71441_PlaylistManager");
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Gives back the stored playlist only if the load neither failed nor was cancelled and its age
	 * is within maxAge. Otherwise it returns null and status says why: FRESH, STALE, NOT_FOUND or
	 * ERROR_LOADING, or unchanged when the store reports cancelled or failed.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
    {
		Playlist playlist = null;

		store = new PlaylistStore();
		if (store == null)
		{
			return null;
		}

		try
		{
			// Read before the load starts, so a slow read does not make the data look older.
			long now = System.currentTimeMillis();
			store.load(this, filename);
			if (!store.isCancelled() && ! store.isFailed())
			{
				long age = now - store.timestamp;
				// A maxAge of 0 or less accepts any age. With maxAge 86,400,000 ms, data stamped
				// 3,600,000 ms ago is FRESH and data stamped 90,000,000 ms ago is STALE, as is a
				// future timestamp with its negative age.
				if (maxAge <= 0 || (age >= 0 && age <= maxAge))
				{
					// The stored playlist is not too old
					playlist = store.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
				else
				{
					// The store playlist is too old
					setStatus(PlaylistStatus.STALE);
				}
			}
		}
		catch (FileNotFoundException e)
		{
			// The playlist is not on the device
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
    }

	/**
	 * Returns UNKNOWN until setStatus has written something; a stored string that is not a
	 * PlaylistStatus name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
		{
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist)
	{
		Audio71441_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	private void savePlaylist(Playlist playlist, String filename)
	{
		// Rejects a null playlist or a null or empty filename straight away with ERROR_SAVING,
		// passing on the filename if there was one.
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Kept in the field so a CANCEL during the write can reach this save.
		store = new PlaylistStore(playlist);
		if (store == null)
		{
			return;
		}
		try
		{
			store.save(this, filename);
			// A cancelled save is reported as ERROR_SAVING rather than a cancelled status.
			if (store.isCancelled())
			{
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
				return;
			}
			setStatus(PlaylistStatus.SAVED);
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_SAVED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FILENAME, filename);
			this.sendBroadcast(intent);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Sets the field, then writes the name with commit, which is synchronous, so getStatus right
	 * after sees the new value; status must be set before broadcastError since that method reports
	 * this field.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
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
		this.sendBroadcast(intent);
	}

	/**
	 * These helpers check the persisted status, not an instance field, so any ContextWrapper can
	 * call them.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		// Ascertain the current status of the service
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		// Ascertain the current status of the service
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		// Ascertain the current status of the service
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
		// A save in progress is allowed to finish; a pending or running load is marked CANCELLED,
		// and a pending or running expand is cancelled.
		if (status != PlaylistStatus.SAVING)
		{
			if(store != null && (store.isPending() || store.isRunning()))
			{
				store.state = TaskState.CANCELLED;
			}
		}
		if(expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			Playlist playlist = null;
			boolean save = false;
		    String filename = null;

		    // Requests are processed in arrival order on the worker thread; a CANCEL forwarded by
		    // onStartCommand has no effect here.
		    final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				// Set the initial status
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default of 1000*60*60*24 = 86,400,000 ms is one day and fits in an int.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Load the stored playlist
				playlist = loadPlaylist(filename, maxAgeMillisecs);
				// Quit if we have been cancelled
				if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
				{
					// Cancellation overrides any result, so a playlist read before the cancel is
					// discarded and currentPlaylist is not touched.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);

				}
				// Broadcast the playlist if found
				else if(playlist != null)
				{
					if (playlist != null)
					{
						Intent resultIntent = new Intent();
						resultIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Published before the broadcast because PLAYLIST_LOADED carries only the
						// filename; receivers get the playlist from getCurrentPlaylist.
						setCurrentPlaylist(playlist);
						resultIntent.putExtra(EXTRA_FILENAME, filename);
						this.sendBroadcast(resultIntent);
					}
				}
				else
				{
					// Covers STALE, NOT_FOUND, ERROR_LOADING and a failed store, which leaves
					// status at LOADING; EXTRA_STATUS says which.
					Intent resultIntent = new Intent();
					resultIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
					resultIntent.putExtra(EXTRA_STATUS, status.name());
					resultIntent.putExtra(EXTRA_FILENAME, filename);
					this.sendBroadcast(resultIntent);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				// Set the initial status
				setStatus(PlaylistStatus.EXPANDING);

				// Get the playlist to expand
				final Playlist basePlaylist = getCurrentPlaylist();

				// Check there is a base playlist
				if (basePlaylist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// Get the playlist details
				String playlistId = basePlaylist.getId();
				// Each missing resource id extra becomes 0, which getStringArray rejects with
				// Resources.NotFoundException, so all four are required.
				int trackLabelsResId = intent.getIntExtra(EXTRA_FILE_RES_ID, 0);
				int trackTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			    filename = intent.getStringExtra(EXTRA_FILENAME);
			    // An empty filename disables saving; a null filename with the flag on still tries
			    // to save and ends as ERROR_SAVING in savePlaylist.
			    save = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				// Expand the playlist

			    if (cancelled)
			    {
			    	// There is no return here: the build branch below is skipped, playlist stays
			    	// null, and both later checks exclude CANCELLED_EXPANDING, so this is the only
			    	// broadcast for the request.
			    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    	broadcastError(null, basePlaylist.getId());
			    }
			    else if (basePlaylist != null)
			    {
			    	// Get references to the resources
			    	Resources resources = getResources();
			    	if (resources != null)
				    {
				    	// The result keeps the base playlist's id and title and copies its play
				    	// order, repeat mode and owner, with load mode forced to AUTOMATIC; the
				    	// tracks come from the four resource arrays.
				    	expander = new PlaylistBuilder(basePlaylist.getId(), basePlaylist.getTitle());
				    	if (expander != null)
						{
					    	// Get references to the tracks and create a playlist using them
					    	String[] trackLabels = resources.getStringArray(trackLabelsResId);
					    	String[] trackTitles = resources.getStringArray(trackTitlesResId);
					    	String[] descriptions = resources.getStringArray(descriptionsResId);
					    	String[] trackTypes = resources.getStringArray(trackTypesResId);

					    	playlist = expander.
							    	setLoadMode(PlaylistLoadMode.AUTOMATIC).
							    	setPlayOrder(basePlaylist.getPlayOrder()).
							    	setRepeatMode(basePlaylist.getRepeatMode()).
							    	setOwner(basePlaylist.getOwner()).
							    	addTracks(trackLabels, trackTitles, descriptions, trackTypes).
							    	build();
						}
				    }
			    }
			    // The status test stops a cancel already reported above from being broadcast
			    // twice; otherwise a builder cancelled during build overrides any playlist it
			    // returned.
			    if (status != PlaylistStatus.CANCELLED_EXPANDING && expander != null && expander.isCancelled())
			    {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
			    }
			    else if (playlist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);

					if (playlist != null)
					{
						Intent resultIntent = new Intent();
						resultIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaces the base playlist so later SAVE or EXPAND requests use the
						// expanded one; it is set before sending because the broadcast carries
						// only the id.
						setCurrentPlaylist(playlist);
						resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
						this.sendBroadcast(resultIntent);
					}

					// Save the playlist if appropriate
					if (save == true)
					{
						// Follows the EXPANDED broadcast, so status goes EXPANDED, SAVING, then
						// SAVED or ERROR_SAVING, each announced in turn.
						savePlaylist(playlist, filename);
					}
				}
				else if (status != PlaylistStatus.CANCELLED_EXPANDING)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// Set the initial status
				setStatus(PlaylistStatus.SAVING);
				// Save the playlist
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// Writes whatever currentPlaylist holds right now; null ends as ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(), filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
		    final String action = intent.getAction();

			// Process the action, if it is a cancel action
			if (ACTION_CANCEL.equals(action))
			{
				// Handled on the main thread as the intent arrives, since onHandleIntent would
				// reach it only after the current request; the worker thread checks this flag and
				// the cancelled store and builder.
				cancelled = true;
				if (store != null)
				{
					store.state = TaskState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				// Stop the service
				stopSelf();
			}
		}
		// The superclass still receives the intent and queues it for onHandleIntent like any
		// request.
		return super.onStartCommand(intent, flags, startId);
	}
}
