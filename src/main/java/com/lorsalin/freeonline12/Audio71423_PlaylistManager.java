/*
 * Handles playlist requests in the background: the action of each Intent selects load, expand or
 * save, and a broadcast reports the result. A load reads a PlaylistStore and treats data past a
 * maximum age as stale. An expand builds a new playlist from four string-array resources through a
 * PlaylistBuilder. A save writes the current playlist with a fresh PlaylistStore. The playlist is
 * kept in a static field shared with other classes, and setStatus persists each status change so
 * the static helpers can query it. CANCEL is handled on arrival in onStartCommand, which sets a
 * flag and cancels whatever store or builder is active.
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

public class Audio71423_PlaylistManager extends IntentService {

	// Our current Playlist, once loaded
	private static Playlist currentPlaylist;
	/**
	 * Static, so it survives service instances; null until a load or expand succeeds or
	 * setCurrentPlaylist sets it.
	 */
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	// Our current status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * A new store replaces this on every load or save; volatile since the main thread marks it
	 * cancelled in onStartCommand and onDestroy while the worker thread uses it.
	 */
	private volatile PlaylistStore storage;

	/**
	 * Gives back the playlist only when load threw nothing, the store is not cancelled or failed,
	 * and the age is within range; otherwise null, with STALE, NOT_FOUND or ERROR_LOADING set, or
	 * status untouched when the store was cancelled or failed.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist result = null;

		storage = new PlaylistStore();
		if (storage != null) {
			try {
				// Taking the time before the load keeps load duration out of the age.
				long currentTime = System.currentTimeMillis();
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.isFailed()) {
					long age = currentTime - storage.timestamp; 
					// Max age of zero or below disables the check; a timestamp in the future
					// (negative age) is stale. Example: limit 86,400,000 ms, data 90,000,000 ms
					// old, so the age exceeds the limit, giving STALE and null.
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException ffe) {
				// NOT_FOUND is kept apart from general I/O errors so receivers can tell them
				// apart.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
	
		return result;
	}
	
	// Set once a cancel request has arrived
	private volatile boolean cancelled;

	// The expander we're using, if any
	private volatile PlaylistBuilder expander;

	/**
	 * The string given to super names the worker thread.
	 */
	public Audio71423_PlaylistManager() {
		super("Audio71423_PlaylistManager");
	}
	
	// Read the status we've persisted
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// Reads the preferences file and key that setStatus writes, so no running instance is
		// needed; UNKNOWN if nothing has been stored.
		SharedPreferences prefs = context.getSharedPreferences("com.lorsalin.freeonline12.Audio71423.PlaylistManager", Context.MODE_PRIVATE); 
		if (prefs != null && prefs.contains("STATUS")) {
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	
	/**
	 * Sets the playlist used by later EXPAND and SAVE requests.
	 */
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
	
	/**
	 * A null playlist or empty filename gives ERROR_SAVING at once; otherwise a good write
	 * broadcasts PLAYLIST_SAVED with the filename, and an IOException gives ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// With status SAVING, onStartCommand and onDestroy do not mark this store cancelled.
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStore(playlist);
			if (storage != null) {
				try {
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					// Broadcast this fact
					Intent broadcast = new Intent();
					broadcast.setAction("com.lorsalin.freeonline12.Audio71423.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcast);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * commit() is synchronous, so readStatus in another component sees the value as soon as this
	 * returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;

		// Persist the new status
		SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.Audio71423.PlaylistManager", Context.MODE_PRIVATE); 
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putString("STATUS", newStatus.name());
				e.commit();
			}
		}
	}
	/**
	 * Sends the current status name as the reason, so callers must set status first; filename and
	 * ID are attached only when non-null.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.lorsalin.freeonline12.Audio71423.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) broadcast.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
		if (playlistID != null) broadcast.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		sendBroadcast(broadcast);		
	}
	
	// Call this to ask if we're expanding or not
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING also counts as loading, and isSaving counts it as saving, so all three queries are
	 * true during an expand.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Cancels a pending or running store unless it is saving, and a pending or running builder,
	 * before the base class stops the worker.
	 */
	@Override
	public void onDestroy() {
		// Cancel the storage unless it is saving
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) 
			storage.state = TaskState.CANCELLED; 
		
		if (expander != null &&  (expander.isPending()|| expander.isRunning())) expander.cancel();
		super.onDestroy();
	}
	
	/**
	 * Called on the worker thread for each queued intent in turn; actions other than these four
	 * are ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action =  intent.getAction();
			
			// See if we're to load a playlist
			if ("com.lorsalin.freeonline12.Audio71423.PlaylistManager.action.LOAD".equals(action)) {
				
				// Get everything we need from the Intent
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
				// Default to a maximum age of one day
				long maxAgeMillisecs = intent.getLongExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);
				// Without a filename the request ends before any store exists.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					
					// Try to load the playlist
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

					// Broadcast the results unless we've been cancelled
					if (cancelled || ((storage != null) && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						// Cancel arrived before or during the load: any playlist read is discarded
						// and the ERROR broadcast carries CANCELLED_LOADING.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							// Broadcast this fact
							Intent broadcast = new Intent();
							broadcast.setAction("com.lorsalin.freeonline12.Audio71423.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Only a successful load replaces the static playlist; stale or failed
							// loads keep the old one.
							currentPlaylist = playlist;
							broadcast.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					} else {
						// Broadcast this fact
						Intent broadcast = new Intent();
						broadcast.setAction("com.lorsalin.freeonline12.Audio71423.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Status is STALE, NOT_FOUND, ERROR_LOADING, or still LOADING if the store
						// failed without an exception.
						broadcast.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					}
				}
				
			} else if ("com.lorsalin.freeonline12.Audio71423.PlaylistManager.action.EXPAND".equals(action)) {

				// Get everything we need from the Intent
				setStatus(PlaylistStatus.EXPANDING);

				// Get the playlist we're supposed to expand
				Playlist playlist = currentPlaylist;
				// Expanding needs the static playlist; without it, ERROR_EXPANDING is broadcast
				// with no ID.
				if (playlist != null) {
					
					String playlistID = playlist.getId();
					
					// These are string-array resource IDs; all four must be given, since the
					// default 0 is not a valid resource ID.
					int filesResID = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResID = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResID = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResID = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
					// Save follows only if the flag is set and the filename is not empty;
					// savePlaylist also rejects null.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false); 
					
					Playlist expandedPlaylist = null;
					// A cancel received before the build ends the request here, with no builder
					// made.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else {
						if (playlist != null) {
							Resources resources = getResources();
							if (resources != null) {
								
								// Create the expander we're using
								expander = new PlaylistBuilder(
										playlist.getId(),
										playlist.getTitle());
								// Load mode is forced to AUTOMATIC, not copied; ID, title, play
								// order, repeat mode and owner come from the old playlist, and the
								// arrays are passed to addTracks in this order.
								if (expander != null) {
									String[] files = resources.getStringArray(filesResID);
									String[] titles = resources.getStringArray(titlesResID);
									String[] descriptions = resources.getStringArray(descriptionsResID);
									String[] trackTypes = resources.getStringArray(trackTypesResID);
									// The builder copies the load mode, play order, repeat mode
									// and owner from the current playlist, then expands with
									// the four arrays.
									expandedPlaylist =
										// Copy the old playlist into this one
										expander.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(playlist.getPlayOrder()).setRepeatMode(playlist.getRepeatMode()).setOwner(playlist.getOwner()).
										// This expands the list...
										addTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					
					// onStartCommand can cancel the builder mid-build, so this check follows
					// build; a cancelled build lands here even if it produced a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else if (expandedPlaylist != null) {
						// When saving follows, savePlaylist moves status past EXPANDED to SAVING,
						// then SAVED or ERROR_SAVING, with a second broadcast.
						setStatus(PlaylistStatus.EXPANDED);

						if (expandedPlaylist != null) {
							// Broadcast this fact
							Intent broadcast = new Intent();
							broadcast.setAction("com.lorsalin.freeonline12.Audio71423.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting so receivers calling getCurrentPlaylist see
							// the expanded playlist.
							currentPlaylist = expandedPlaylist;
							broadcast.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcast);
						}
						
						// If we're saving, then do it now...
						if (saveAfterExpanding) savePlaylist(expandedPlaylist, filename);
					} else {
						// Reached if resources were null or build returned null.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.lorsalin.freeonline12.Audio71423.PlaylistManager.action.SAVE".equals(action)) {
				// Saves the static playlist as it stands now; savePlaylist deals with a null
				// playlist or filename.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME"));
			} else if ("com.lorsalin.freeonline12.Audio71423.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, letting CANCEL act while the worker is
	 * busy; the intent is still handed to super and later ignored by onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.lorsalin.freeonline12.Audio71423.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// Flag that we should cancel, stopping anything in progress
			cancelled = true;
			// A saving store is left alone so its write completes.
			if (status != PlaylistStatus.SAVING && storage != null) 
				storage.state = TaskState.CANCELLED;
			if (expander != null) {
				expander.cancel();
			}
			// stopSelf requests the service stop; cancelled is never reset, so any later LOAD or
			// EXPAND on this instance is reported as cancelled.
			stopSelf();
		}
		 return super.onStartCommand(intent, flags, startId);
	}

}
