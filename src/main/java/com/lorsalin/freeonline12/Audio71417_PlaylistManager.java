/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * selected by intent action, and broadcasts each outcome. The static current playlist links the
 * steps: LOAD sets it, EXPAND rebuilds it from resource arrays and replaces it, and SAVE writes it
 * to a file, so EXPAND and SAVE need an earlier LOAD or setCurrentPlaylist. Every status change is
 * committed to SharedPreferences for the static query helpers to read. CANCEL is handled in
 * onStartCommand on the main thread, which flags the instance and cancels the running store or
 * builder.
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

// Loads, expands and saves the Audio71417 playlist in the background and
// broadcasts the outcome of each operation.

public class Audio71417_PlaylistManager extends IntentService {

	/**
	 * Static, so it stays available across service instances in the process and can be reached
	 * from other classes through the static accessors.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because the main thread reads these in onStartCommand and onDestroy while the
	 * worker thread assigns them.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistBuilder expander;
	
	// Last status, also recorded in SharedPreferences.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// Set when a cancel action arrives.
	private volatile boolean cancelled;

	// Default constructor is required by the OS, if the class is to be instantiated from its intent action.
	public Audio71417_PlaylistManager() {
		// The name passed to the superclass labels the worker thread.
		super("Audio71417_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Gives back a playlist only if the store neither failed nor was cancelled and the data is
	 * within the age budget; otherwise returns null, having set STALE, NOT_FOUND or ERROR_LOADING,
	 * or no status if the store reports failure or cancellation.
	 */
	private Playlist loadPlaylist(String filename, long refreshBudgetMillis) {
		Playlist playlist = null;
		
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// Captured before the load, so slow reads do not make the data look older.
				long now = System.currentTimeMillis();

				playlistStore.load(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					long age = now - playlistStore.timestamp;
					// A budget of zero or below disables the check, and a timestamp in the future
					// (negative age) counts as stale. Example: budget 86400000 with age 100000000
					// gives STALE; age 5000 gives FRESH.
					if (refreshBudgetMillis > 0 && (age < 0 || age > refreshBudgetMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	// Utility method. Read information from SharedPreferences.
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Same preferences file and key as setStatus; both must change together.
		SharedPreferences sharedPref = contextWrapper.getSharedPreferences(
				"com.lorsalin.freeonline12.Audio71417.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPref != null && sharedPref.contains("STATUS")) {
			status = PlaylistStatus.valueOf(sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Only a completed write broadcasts PLAYLIST_SAVED; a null playlist, null or empty filename,
	 * IOException or cancelled store all lead to ERROR_SAVING and an error broadcast with the
	 * filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			// Also set when called after EXPAND, so onDestroy sees SAVING and leaves the store
			// running.
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(playlist); 
			if (playlistStore != null) {
				try {
					playlistStore.save(this, filename);
					if (playlistStore.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_SAVING);
						broadcastError(filename, null);
						return;
					}
					setStatus(PlaylistStatus.SAVED);

					// Notify that the playlist was saved.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71417.PlaylistManager.broadcast.PLAYLIST_SAVED");
				    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);

				    sendBroadcast(broadcastIntent);

					// Skips the shared failure tail at the end of the method.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	// Update status, and record so it can be retrieved by other components.
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences sharedPref = getSharedPreferences("com.lorsalin.freeonline12.Audio71417.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71417.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The current status tells receivers which step failed; filename and playlist id are
		// included only when non-null.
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
	 * Based on the persisted status, so any context can query it without holding the service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A saving store is not touched so an in-progress write completes; a pending or running
		// load is cancelled by setting its state field.
		if (status != PlaylistStatus.SAVING && playlistStore != null) {
			if (playlistStore.isPending() || playlistStore.isRunning()) {
				playlistStore.state = TaskState.CANCELLED; 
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
	protected void onHandleIntent(Intent workIntent) {
		String expandedPlaylistId = null;
		
		if (workIntent != null) {
			String action = workIntent.getAction();

			if ("com.lorsalin.freeonline12.Audio71417.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = workIntent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
				// Defaults to one day.
				long refreshBudgetMillis = workIntent.getLongExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if (filename != null && !"".equals(filename)) { 
					Playlist playlist = loadPlaylist(filename, refreshBudgetMillis);

					// Checked before the result, so a cancel during loading is reported even when
					// a playlist was read.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						
					} else if (playlist != null) {
						if (playlist != null) {
							// Notify that the playlist was loaded.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71417.PlaylistManager.broadcast.PLAYLIST_LOADED");
						    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						    // Set only on success; a failed or stale load leaves the earlier
						    // current playlist in place.
						    currentPlaylist = playlist;
						    broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
						    sendBroadcast(broadcastIntent);
						}
						
					} else {
						// Notify we were unable to load the playlist.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71417.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					    // Holds the status from loadPlaylist (STALE, NOT_FOUND or ERROR_LOADING),
					    // or LOADING if the store failed without an exception.
					    broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
					    broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
					    sendBroadcast(broadcastIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				
			} else if ("com.lorsalin.freeonline12.Audio71417.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				boolean saveAfterExpanding = false;
				// Taken once so the expansion uses one snapshot even if setCurrentPlaylist runs
				// concurrently.
				Playlist source = currentPlaylist;
				
				if (source != null) {
					expandedPlaylistId = source.getId(); 
					// An absent extra yields 0, for which getStringArray throws
					// Resources.NotFoundException; it is not caught in this method.
					int filesResourceId = workIntent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResourceId = workIntent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResourceId = workIntent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResourceId = workIntent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String filename = workIntent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
					// A null filename also passes, so saving can be requested without a name;
					// savePlaylist then reports ERROR_SAVING.
					if (!"".equals(filename)) { 
						saveAfterExpanding = 
								workIntent.getBooleanExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}

					Playlist playlist;
					// A cancel that arrived before building reports CANCELLED_EXPANDING with the
					// source id and returns at once, skipping the build and any save.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.getId());
						return;
					
					} else if (source != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The new playlist keeps the source id and title, takes repeat mode,
							// play order and owner from the source, and gets its tracks from the
							// four resource arrays.
							expander = new PlaylistBuilder(source.getId(), source.getTitle());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResourceId);
								String[] titles = resources.getStringArray(titlesResourceId);
								String[] descriptions = resources.getStringArray(descriptionsResourceId);
								String[] trackTypes = resources.getStringArray(trackTypesResourceId);

								playlist = expander.setLoadMode(PlaylistLoadMode.AUTOMATIC).setRepeatMode(source.getRepeatMode()).setPlayOrder(source.getPlayOrder()).setOwner(source.getOwner()).addTracks(files, titles, descriptions, trackTypes).build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}

					// After the early return, a cancel is seen here only through the builder's own
					// cancelled state, not through the cancelled flag.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, expandedPlaylistId);
						
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null) {
							// Notify that the playlist was expanded.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71417.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						    // Replaced before broadcasting, so receivers that call
						    // getCurrentPlaylist get the expanded playlist.
						    currentPlaylist = playlist;
						    broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						    sendBroadcast(broadcastIntent);
						}
						
						// Runs after the EXPANDED broadcast on the same thread, so
						// PLAYLIST_EXPANDED always arrives before the save result.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, expandedPlaylistId);
					}
				} else {
					// No current playlist means nothing to expand and no id for the error
					// broadcast.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if ("com.lorsalin.freeonline12.Audio71417.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Uses the static current playlist; without one, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, workIntent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME"));
				
			} else if ("com.lorsalin.freeonline12.Audio71417.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.lorsalin.freeonline12.Audio71417.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping triggers onDestroy, which cancels the store and builder again if still
				// pending or running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
