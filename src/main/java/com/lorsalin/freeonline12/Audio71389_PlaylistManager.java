/*
 * Runs playlist jobs on a worker thread, one queued intent at a time. LOAD reads a saved playlist
 * and accepts it only if it is fresh enough. EXPAND rebuilds the current playlist from four
 * string-array resources. SAVE writes the current playlist to a file. A CANCEL intent is
 * intercepted earlier, in onStartCommand, which sets a flag and cancels the store or builder in
 * flight. Each step records its status in a field and in a private preferences file that the
 * static query methods read, and announces its outcome by broadcast; the static current playlist
 * carries results from LOAD or EXPAND into EXPAND and SAVE.
 */
package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio71389_PlaylistManager extends IntentService {

	/**
	 * Replaced by each load or save. It is volatile because onStartCommand and onDestroy, on the
	 * main thread, mark it cancelled while the worker may be using it.
	 */
	private volatile PlaylistStore fileStore;
	/**
	 * Never cleared after an EXPAND, so the LOAD path's cancellation check also sees this builder.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Set only by CANCEL and never reset in this class, so later LOAD or EXPAND intents on the
	 * same instance end as cancelled.
	 */
	private volatile boolean cancelRequested;
	/**
	 * Last value given to updateStatus; broadcastError and the not-loaded broadcast take their
	 * STATUS extra from it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private static Playlist currentPlaylist;

	
	
	public Audio71389_PlaylistManager() {
		super("Audio71389_PlaylistManager");
	}
	
	

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}


	
	// load playlist and return it if freshly loaded
	private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {
		
		// Stays null unless the load is fresh: stale, not found, read error, cancelled or failed
		// all return null.
		Playlist playlist = null;
		fileStore = new PlaylistStore();
		if (fileStore != null) {
			
			try {
				// Taken before the read, so the age is measured from when loading began.
				long now = System.currentTimeMillis();
				fileStore.load(this, filename);
				// A store that is cancelled or failed without throwing leaves the status at the
				// caller's LOADING.
				if (!fileStore.isCancelled() && !fileStore.isFailed()) {
					long age = now - fileStore.timestamp;

					// A max age of zero or less disables the check, and a future timestamp
					// (negative age) counts as stale. With the default 86400000 ms, a file stamped
					// 90000000 ms ago gives an age above the limit, so the status is STALE and
					// null is returned.
					if ((maxAgeInMilliseconds > 0) && 
							((age < 0) || (age > maxAgeInMilliseconds))) {
						updateStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = fileStore.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException ignore) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex) {
				ex.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	
	

	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// status is kept in shared preferences so it can be read outside the service
		SharedPreferences sharedPrefs =
				contextWrapper.getSharedPreferences("com.lorsalin.freeonline12.Audio71389.PlaylistManager", MODE_PRIVATE);
		if (sharedPrefs != null) {
			if (sharedPrefs.contains("STATUS")) {
				// valueOf needs an exact constant name; updateStatus stores status.name(), so the
				// two match.
				status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}


	
	// store current playlist as static
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}



	/**
	 * A null playlist, or a null or empty filename, fails at once with ERROR_SAVING and an error
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || "".equals(filename)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			// Set again because the EXPAND path arrives here with status EXPANDED. SAVING also
			// keeps onDestroy from marking this store cancelled.
			updateStatus(PlaylistStatus.SAVING);

			fileStore = new PlaylistStore(playlist);
			if (fileStore == null) {
				return;
			}
			try {
				fileStore.save(this, filename);
				if (fileStore.isCancelled()) {
					updateStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
					return;
				}
				
				// Persisted before the broadcast, so a receiver calling getStatus sees SAVED.
				updateStatus(PlaylistStatus.SAVED);
				
				Intent intentPlaylistSaved = new Intent();
				intentPlaylistSaved.setAction("com.lorsalin.freeonline12.Audio71389.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intentPlaylistSaved.addCategory(Intent.CATEGORY_DEFAULT);
				intentPlaylistSaved.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intentPlaylistSaved);
			}
			catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	
	
	
	/**
	 * commit() writes synchronously, so the status is stored before any broadcast that follows.
	 * Every caller runs on the worker thread.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences sharedPrefs =
				getSharedPreferences("com.lorsalin.freeonline12.Audio71389.PlaylistManager", MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	
	
	
	/**
	 * Callers must call updateStatus first, because the STATUS extra comes from the field. The
	 * filename and id extras are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		
		Intent intentPlaylistError = new Intent();
		intentPlaylistError.setAction("com.lorsalin.freeonline12.Audio71389.PlaylistManager.broadcast.ERROR");
		intentPlaylistError.addCategory(Intent.CATEGORY_DEFAULT);
		intentPlaylistError.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intentPlaylistError.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intentPlaylistError.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intentPlaylistError);
	}
	
	
	
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	
	
	

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}


	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}


	

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	
	
	
	/**
	 * While saving, the store is left alone so a write under way is not marked cancelled. A
	 * pending or running builder is always cancelled.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (fileStore != null) {
				if (fileStore.isPending() || fileStore.isRunning()) {
					fileStore.state = TaskState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	
	
	
	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			if ("com.lorsalin.freeonline12.Audio71389.PlaylistManager.action.LOAD".equals(action)) {
				updateStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
				long maxAgeInMilliseconds = intent.getLongExtra(
						"com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if ((filename == null) || "".equals(filename)) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist playlist = loadPlaylist(filename, maxAgeInMilliseconds);
					
					// Checked after the load, so a cancel that arrived during the read wins over a
					// fresh result.
					if (cancelRequested || 
							(fileStore != null && fileStore.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					
					else if (playlist != null) {
						// presumably, playlist was loaded (and is fresh);
						if (playlist != null) {
							Intent intentLoadedPlaylist = new Intent();
							intentLoadedPlaylist.setAction("com.lorsalin.freeonline12.Audio71389.PlaylistManager.broadcast.PLAYLIST_LOADED");
							intentLoadedPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before sending, so receivers calling getCurrentPlaylist get
							// the new playlist.
							currentPlaylist = playlist; // store current playlist as static
							intentLoadedPlaylist.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(intentLoadedPlaylist);
						}
					}
					else {
						// playlist was not loaded (or is not fresh);
						Intent intentNotLoadedPlaylist = new Intent();
						intentNotLoadedPlaylist.setAction("com.lorsalin.freeonline12.Audio71389.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						intentNotLoadedPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
						// The STATUS extra is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING
						// when the store failed without throwing.
						intentNotLoadedPlaylist.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
						intentNotLoadedPlaylist.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(intentNotLoadedPlaylist);
					}
				}
			}
			
			
			else if ("com.lorsalin.freeonline12.Audio71389.PlaylistManager.action.EXPAND".equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				
				Playlist originalPlaylist = currentPlaylist;
				if (originalPlaylist != null) {
					String playlistId = originalPlaylist.getId();
					
					int fileNamesResId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", 0);
					
					int titlesResId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", 0);
					
					int descriptionsResId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					
					int trackTypesResId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String filename = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
					
					// An empty filename forces false. A null filename still reads the extra, so a
					// true value leads to ERROR_SAVING in savePlaylist.
					boolean saveAfterExpanding = ( 
							("".equals(filename) ? 
									false : 
									intent.getBooleanExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) );

					Playlist playlist = null;

					if (cancelRequested) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.getId());
					}
					else {
						Resources resources = getResources();
						if (resources != null) {
							// Keeps the original id, title, play order, repeat mode and owner;
							// only the tracks come from the resource arrays, whose ids default to
							// 0.
							expander = new PlaylistBuilder(originalPlaylist.getId(), originalPlaylist.getTitle());
							if (expander != null) {
								String[] fileNames = resources.getStringArray(fileNamesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								playlist = expander.setLoadMode(PlaylistLoadMode.AUTOMATIC)
										.setPlayOrder(originalPlaylist.getPlayOrder())
										.setRepeatMode(originalPlaylist.getRepeatMode())
										.setOwner(originalPlaylist.getOwner())
										.addTracks(
												fileNames,
												titles,
												descriptions,
												trackTypes
												)
										 .build();
							}
						}
					}

					// Only the early-cancel branch above sets this status, and it has already
					// broadcast, so nothing more is sent.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Cancelled before building; already reported above.
					}
					else if (expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					
					else if (playlist == null) {
						
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
					else {
						
						// The order is status, static playlist, broadcast, then the optional save,
						// so EXPANDED is announced before SAVED or a save error.
						updateStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							
							Intent intentPlaylistExpanded = new Intent();
							intentPlaylistExpanded.setAction("com.lorsalin.freeonline12.Audio71389.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intentPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist; // store current playlist as static
							intentPlaylistExpanded.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(intentPlaylistExpanded);
						}
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					}
				}
				else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			
			
			else if ("com.lorsalin.freeonline12.Audio71389.PlaylistManager.action.SAVE".equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				
				// Writes the static playlist; if nothing was loaded it is null, and the result is
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.lorsalin.freeonline12.Audio71389.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}


	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so CANCEL takes effect while the
		// worker is still busy.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.lorsalin.freeonline12.Audio71389.PlaylistManager.action.CANCEL".equals(action)) {
				cancelRequested = true;
				if (fileStore != null) {
					fileStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Requests that the service stop, after which onDestroy repeats the cancellation.
				// The CANCEL intent still goes to super and is ignored by onHandleIntent.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}


}
