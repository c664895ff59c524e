/*
 * Performs playlist work on a worker thread, one intent at a time. LOAD accepts a saved playlist
 * only when its timestamp is recent enough. EXPAND rebuilds the current playlist from four
 * string-array resources. SAVE writes the current playlist to a file. CANCEL is handled in
 * onStartCommand, which flags cancellation and cancels the active store or builder. Status goes to
 * a field and to this class's own preferences file, read by the static helpers. Outcomes are
 * broadcast under this class's action prefix, while the extras use the same keys as the other
 * manager; the static current playlist links LOAD and EXPAND to later EXPAND and SAVE.
 */
package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio71390_PlaylistManager extends IntentService {

	/**
	 * Swapped for a new store on every load or save. It is volatile because the main thread's
	 * cancel and destroy paths change its state during work.
	 */
	private volatile PlaylistStore fileStore;
	/**
	 * Kept after an EXPAND finishes, which is why the LOAD cancellation check can still consult
	 * it.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Only CANCEL sets it and nothing here resets it, so every later LOAD or EXPAND on this
	 * instance reports cancellation.
	 */
	private volatile boolean cancelRequested;
	/**
	 * Mirrors the last updateStatus value and supplies the STATUS extra for error and not-loaded
	 * broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private static Playlist currentPlaylist;

	
	
	public Audio71390_PlaylistManager() {
		super("Audio71390_PlaylistManager");
	}
	
	

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}


	
	// load playlist and return it if freshly loaded
	private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {
		
		// Returned non-null only for a fresh load; stale, missing, unreadable, cancelled or failed
		// files give null.
		Playlist playlist = null;
		fileStore = new PlaylistStore();
		if (fileStore != null) {
			
			try {
				// Sampled before reading, so the age is measured from the start of the load.
				long now = System.currentTimeMillis();
				fileStore.load(this, filename);
				// When the store is cancelled or failed without an exception, no status is set and
				// LOADING remains.
				if (!fileStore.isCancelled() && !fileStore.isFailed()) {
					long age = now - fileStore.timestamp;

					// A non-positive max age turns the check off, and a negative age (future
					// timestamp) counts as stale. With the default 86400000 ms and a file written
					// 90000000 ms earlier, the age exceeds the limit, so the status is STALE and
					// nothing is returned.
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
				contextWrapper.getSharedPreferences("com.lorsalin.freeonline12.Audio71390.PlaylistManager", MODE_PRIVATE);
		if (sharedPrefs != null) {
			if (sharedPrefs.contains("STATUS")) {
				// valueOf needs an exact constant name, and updateStatus always stores
				// status.name().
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
	 * Missing input, meaning a null playlist or a null or empty filename, ends immediately with
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || "".equals(filename)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			// Needed for the EXPAND path, which arrives here with status EXPANDED; SAVING also
			// makes onDestroy leave this store uncancelled.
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
				
				// Stored before broadcasting, so receivers that query getStatus see SAVED.
				updateStatus(PlaylistStatus.SAVED);
				
				Intent intentPlaylistSaved = new Intent();
				intentPlaylistSaved.setAction("com.lorsalin.freeonline12.Audio71390.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * commit() is synchronous, so the preference is written before the caller's next broadcast.
	 * All callers run on the worker thread.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences sharedPrefs =
				getSharedPreferences("com.lorsalin.freeonline12.Audio71390.PlaylistManager", MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	
	
	
	/**
	 * The STATUS extra reflects the field, so callers update the status first. The filename and
	 * playlist id are attached only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		
		Intent intentPlaylistError = new Intent();
		intentPlaylistError.setAction("com.lorsalin.freeonline12.Audio71390.PlaylistManager.broadcast.ERROR");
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
	 * The store is not cancelled while a save is running, so an in-progress write is not marked
	 * cancelled; a pending or running builder is cancelled regardless.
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
			if ("com.lorsalin.freeonline12.Audio71390.PlaylistManager.action.LOAD".equals(action)) {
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
					
					// Evaluated after the load, so a cancel during the read overrides a fresh
					// result.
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
							intentLoadedPlaylist.setAction("com.lorsalin.freeonline12.Audio71390.PlaylistManager.broadcast.PLAYLIST_LOADED");
							intentLoadedPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast goes out, so receivers reading
							// getCurrentPlaylist see this playlist.
							currentPlaylist = playlist; // store current playlist as static
							intentLoadedPlaylist.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(intentLoadedPlaylist);
						}
					}
					else {
						// playlist was not loaded (or is not fresh);
						Intent intentNotLoadedPlaylist = new Intent();
						intentNotLoadedPlaylist.setAction("com.lorsalin.freeonline12.Audio71390.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						intentNotLoadedPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
						// Holds STALE, NOT_FOUND or ERROR_LOADING, or LOADING when the store
						// failed quietly.
						intentNotLoadedPlaylist.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
						intentNotLoadedPlaylist.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(intentNotLoadedPlaylist);
					}
				}
			}
			
			
			else if ("com.lorsalin.freeonline12.Audio71390.PlaylistManager.action.EXPAND".equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				
				Playlist originalPlaylist = currentPlaylist;
				if (originalPlaylist != null) {
					String playlistId = originalPlaylist.getId();
					
					int fileNamesResId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", 0);
					
					int titlesResId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", 0);
					
					int descriptionsResId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					
					int trackTypesResId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String filename = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
					
					// An empty filename disables saving. A null filename still consults the extra,
					// and if that is true savePlaylist reports ERROR_SAVING.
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
							// The id, title, play order, repeat mode and owner come from the
							// original playlist; the tracks come from the resource arrays, whose
							// ids default to 0.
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

					// This status can only come from the early-cancel branch, which already sent
					// its error, so the branch stays empty.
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
						
						// Status is set first, then the static playlist and the EXPANDED
						// broadcast, and only then the save, so EXPANDED precedes SAVED or a save
						// error.
						updateStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							
							Intent intentPlaylistExpanded = new Intent();
							intentPlaylistExpanded.setAction("com.lorsalin.freeonline12.Audio71390.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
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
			
			
			else if ("com.lorsalin.freeonline12.Audio71390.PlaylistManager.action.SAVE".equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				
				// Uses the static playlist; a null one, as when nothing was loaded, yields
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.lorsalin.freeonline12.Audio71390.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}


	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Executes on the main thread before queueing, letting CANCEL interrupt a job the worker
		// is still running.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.lorsalin.freeonline12.Audio71390.PlaylistManager.action.CANCEL".equals(action)) {
				cancelRequested = true;
				if (fileStore != null) {
					fileStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Asks the service to stop, and onDestroy then repeats the cancellation. The
				// CANCEL intent still reaches super and is ignored in onHandleIntent.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}


}
