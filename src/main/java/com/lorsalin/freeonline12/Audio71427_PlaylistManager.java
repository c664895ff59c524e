package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * IntentServices use a single worker thread. If more than one intent is sent
 * to the IntentService, the new intents are queued and handled one-by-one.
 */

public class Audio71427_PlaylistManager extends IntentService
{
	/**
	 * CANCEL is acted on from onStartCommand on the main thread, not from the worker queue. Each
	 * outcome is reported both through the persisted status and through a broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static so the playlist set by LOAD is still there for a later EXPAND or SAVE, even if the
	 * service instance was destroyed and recreated in between.
	 */
	private static Playlist currentPlaylist = null;
	private volatile PlaylistBuilder builder = null;
	private volatile PlaylistStore store = null;
	/**
	 * Set only by CANCEL and never cleared here, so every later request handled by this instance
	 * sees it.
	 */
	private volatile boolean cancelled = false;
	
	public Audio71427_PlaylistManager()
	{
		super("Audio71427_PlaylistManager");
	}
	
	////////////////////////////////////////////////////////////////////////////
	///
	/// Status and playlist accessors
	///
	////////////////////////////////////////////////////////////////////////////
	
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	static boolean isExpanding(ContextWrapper context)
	{ return (getStatus(context) == PlaylistStatus.EXPANDING); }
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{ currentPlaylist = playlist; }
	
	/**
	 * Reads the persisted status rather than the field, so any component with a context can call
	 * it. Returns UNKNOWN when nothing has been stored yet. Enum.valueOf throws
	 * IllegalArgumentException if the stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		// Each manager class has its own preferences file, so the Audio71427 and Audio71426
		// statuses never overwrite each other.
		SharedPreferences prefs =
				context.getSharedPreferences("com.lorsalin.freeonline12.Audio71427.PlaylistManager", MODE_PRIVATE);
		
		// Read status
		if ((prefs != null) && prefs.contains("STATUS"))
		{
			result = PlaylistStatus.valueOf(
					prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return result;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public void onDestroy()
	{
		// Cancel loading and building if they haven't finished/aren't saving
		if (((status != PlaylistStatus.SAVING) && (store != null)) &&
				(store.isPending() || store.isRunning()))
		{
			// This is skipped while SAVING so that a write in progress is not cut short.
			store.state = TaskState.CANCELLED;
		}
		if (((builder != null) && (builder.isPending() || builder.isRunning())))
		{
			builder.cancel();
		}
		
		super.onDestroy();
	}
	
	// IntentService interface. Handle an intent sent by Context.startService(Intent)
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if ("com.lorsalin.freeonline12.Audio71427.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				// Load from file whose name is specified in the intent's extras.
				final String filename = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
				// Maximum age of the loaded file (one day if not set).
				final long maxAgeMillis = intent.getLongExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				
				if ((filename != null) && !"".equals(filename))
				{
					// This is the thread that blocks on loading
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					
					// Report cancellation if loading or building was cancelled
					if (cancelled || ((store != null) && store.isCancelled()) ||
							((builder != null) && builder.isCancelled()))
					{
						// Cancellation wins over any loaded result: the playlist is dropped and
						// the current playlist is left unchanged.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						if (playlist != null)
						{
							// Send a broadcast to all registered receivers saying that the playlist
							// loading was successful (PLAYLIST_LOADED).
							if (playlist != null)
							{
								Intent broadcast = new Intent();
								broadcast.setAction("com.lorsalin.freeonline12.Audio71427.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT); // Checked by broadcast intent
								
								// Set reference to the newly loaded playlist
								setCurrentPlaylist(playlist);
								
								broadcast.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
								
								// setCurrentPlaylist has already run, so a receiver that calls
								// getCurrentPlaylist sees the new playlist.
								this.sendBroadcast(broadcast);
							} 
						}
						else
						{
							// Reached for STALE, NOT_FOUND and ERROR_LOADING from loadPlaylist.
							// The STATUS extra lets receivers tell these apart.
							Intent broadcast = new Intent();
							broadcast.setAction("com.lorsalin.freeonline12.Audio71427.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT); // Checked by broadcast intent
							broadcast.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
							broadcast.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(broadcast);
						}
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.lorsalin.freeonline12.Audio71427.PlaylistManager.action.EXPAND".equals(action))
			{
				// Set first so that isExpanding and isLoadingOrExpanding report true for the whole
				// build.
				setStatus(PlaylistStatus.EXPANDING);
				// Attempt to build the playlist that was loaded previously using the LOAD action
				Playlist place = getCurrentPlaylist();
				if (place != null)
				{
					// Playlist ID for the result broadcasts
					String playlistID = place.getId();
					
					// Expand the placeholder playlist with the information specified in the
					// intent's extras as String array resource IDs.
					int fileResource = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", 0);
					int titleResource = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionResource = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypeResource = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					// Save after expanding if requested and the filename is not empty
					String filename = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
					// savePlaylist checks the filename again, so a requested save with no filename
					// ends in ERROR_SAVING instead of being skipped.
					boolean shouldSave = !"".equals(filename) &&
							intent.getBooleanExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					Playlist playlist = null;
					// After a CANCEL in this instance, every later EXPAND reports
					// CANCELLED_EXPANDING without building.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, place.getId());
					}
					else if (place != null)
					{
						// Get String array resources.
						Resources resources = getResources();
						if (resources != null)
						{
							// Kept in the field so that onStartCommand and onDestroy can cancel it
							// from the main thread while build() runs here.
							builder = new PlaylistBuilder(place.getId(), place.getTitle());
							if (builder != null)
							{
								// Each resource id must name an existing string array. Otherwise
								// getStringArray throws Resources.NotFoundException, and that
								// includes the default id 0.
								String[] fileItemArray = resources.getStringArray(fileResource);
								String[] titleItemArray = resources.getStringArray(titleResource);
								String[] descriptionItemArray = resources.getStringArray(descriptionResource);
								String[] trackTypeItemArray = resources.getStringArray(trackTypeResource);
								// Build new playlist using existing placeholder playlist.
								playlist = builder
									.setLoadMode(PlaylistLoadMode.AUTOMATIC)
									.setPlayOrder(place.getPlayOrder())
									.setRepeatMode(place.getRepeatMode())
									.setOwner(place.getOwner())
									.addTracks(fileItemArray, titleItemArray, descriptionItemArray,
											trackTypeItemArray)
									.build();
							}
						}
					}
					
					if (cancelled)
					{
						// Already reported as CANCELLED_EXPANDING above.
					}
					// Check if building was cancelled.
					else if ((builder != null) && builder.isCancelled())
					{
						// Checked before the result, so a build cancelled midway reports
						// CANCELLED_EXPANDING even if build() returned a playlist.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					}
					// Otherwise notify that building has finished.
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// Send a broadcast to all registered receivers saying that the playlist
						// expanding was successful (PLAYLIST_EXPANDED).
						if (playlist != null)
						{
							Intent broadcast = new Intent();
							broadcast.setAction("com.lorsalin.freeonline12.Audio71427.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT); // Checked by broadcast intent
							
							// Set reference to the newly expanded playlist
							setCurrentPlaylist(playlist);
							
							// Send the playlist id with the broadcast
							broadcast.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							
							this.sendBroadcast(broadcast);
						}
						
						if (shouldSave)
						{
							// Runs after PLAYLIST_EXPANDED has been sent, so expand-and-save
							// produces a second broadcast: PLAYLIST_SAVED or ERROR.
							savePlaylist(playlist, filename);
						}
					}
					// If playlist was not successfully expanded, assume an error occurred
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.lorsalin.freeonline12.Audio71427.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Save to file whose name is specified in the intent's extras.
				final String filename = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
				// The playlist to save is the current one
				final Playlist playlist = getCurrentPlaylist();
				
				savePlaylist(playlist, filename);
			}
			else if ("com.lorsalin.freeonline12.Audio71427.PlaylistManager.action.CANCEL".equals(action))
			{
				// Cancelling is handled in onStartCommand(intent, flags, startId)
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Handle request in intent here because onHandleIntent runs on a separate thread
		if (intent != null)
		{
			final String action = intent.getAction();
			// A CANCEL intent sets the cancelled flag and cancels the running load or build.
			if ("com.lorsalin.freeonline12.Audio71427.PlaylistManager.action.CANCEL".equals(action))
			{
				// onStartCommand runs on the main thread before the intent is queued, so this
				// reaches a load or build that is blocking the worker thread. The CANCEL intent is
				// still queued by super and then ignored in onHandleIntent.
				cancelled = true;
				if (status != PlaylistStatus.SAVING && store != null) { store.state = TaskState.CANCELLED; }
				if (builder != null) { builder.cancel(); }
				// stopSelf() is called without a start id, so the whole service is stopped, not
				// just this request.
				stopSelf(); // leads to onDestroy()
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	////////////////////////////////////////////////////////////////////////////
	///
	/// Utility methods called by onHandleIntent.
	///
	////////////////////////////////////////////////////////////////////////////
	
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist result = null;
		
		// Kept in the field so that CANCEL or onDestroy can mark it cancelled while load() blocks.
		store = new PlaylistStore();
		
		if (store != null)
		{
			try
			{
				// Time at which loading started, used to compute the age of the stored playlist.
				long timestamp = System.currentTimeMillis();
				
				store.load(this, filename);
				
				// Only use the loaded data if loading was neither cancelled nor failed.
				if (!store.isCancelled() && !store.isFailed())
				{
					// Age of the stored playlist in milliseconds
					long elapsed = (timestamp - store.timestamp);
					// Check if the stored playlist is within the allowed age.
					if ((maxAgeMillis > 0) && ((elapsed < 0) || (elapsed > maxAgeMillis)))
					{
						// With the default maximum of 86,400,000 ms (one day), a file stored 25
						// hours earlier gives an elapsed time of 90,000,000 and is STALE. A
						// maxAgeMillis of zero or less skips the age check. A stored timestamp
						// later than the start time gives a negative elapsed time, which also
						// counts as stale.
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						result = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch(FileNotFoundException e)
			{
				// This handler must come before the IOException one because FileNotFoundException
				// is a subclass; the reverse order does not compile.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}
	
	/**
	 * A null playlist, a null or empty filename, or an IOException from write all end with
	 * ERROR_SAVING and an ERROR broadcast. Only a completed write reports SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if ((playlist != null) && (filename != null) && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			
			store = new PlaylistStore(playlist);
			if (store == null)
			{
				return;
			}
			
			try
			{
				store.save(this, filename);
				
				setStatus(PlaylistStatus.SAVED);
				// Send a broadcast to all registered receivers saying that the playlist saving
				// was successful (PLAYLIST_SAVED).
				Intent broadcast = new Intent();
				broadcast.setAction("com.lorsalin.freeonline12.Audio71427.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT); // Checked by broadcast intent
				broadcast.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
				
				this.sendBroadcast(broadcast);
				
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
	 * Updates both the field used in broadcasts and the preferences read by getStatus. Callers set
	 * the status before sending the matching broadcast, so receivers that call getStatus see the
	 * new value.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		
		SharedPreferences prefs =
				getSharedPreferences("com.lorsalin.freeonline12.Audio71427.PlaylistManager", MODE_PRIVATE);
		
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("STATUS", newStatus.name());
				// Commit is synchronous, could use apply is asynchronous
				editor.commit();
			}
		}
	}
	
	/**
	 * STATUS is always sent, but FILENAME and PLAYLIST_ID only when non-null, so receivers must
	 * allow either to be absent.
	 */
	private void broadcastError(String filename, String playlistID)
	{
		Intent broadcastError = new Intent();
		broadcastError.setAction("com.lorsalin.freeonline12.Audio71427.PlaylistManager.broadcast.ERROR");
		broadcastError.addCategory(Intent.CATEGORY_DEFAULT); // Checked by broadcast intent
		
		broadcastError.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
		{
			broadcastError.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistID != null)
		{
			broadcastError.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		
		this.sendBroadcast(broadcastError);
	}
}
