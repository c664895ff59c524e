package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * PlaylistManager is a service class that allows loading, expanding and saving
 * of playlists without holding up the UI.
 */
public class Audio71452_PlaylistManager extends IntentService {
	/** The currently-loaded playlist. */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Returns the current playlist.
	 * @return the current playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/** The current activity of this PlaylistManager. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/** The object used for loading/saving a serialized playlist object. */
	private volatile PlaylistStore store;
	
	/** The object used for "expanding" the current playlist from the downloaded database. */
	private volatile PlaylistBuilder expander;
	
	/** <code>true</code> if loading has been cancelled by the user, <code>false</code> if not */
	private volatile boolean cancelled = false;
	
	/**
	 * Loads the playlist object from the file with the specified file name
	 * and returns the playlist object. <b>NOTE:</b> This method creates a new
	 * <code>PlaylistStore</code> object in {@link #store}, so cancellation can be done
	 * by cancelling {@link #store}.
	 * 
	 * @return the playlist object that has been read in, or <code>null</code>
	 *         if it could not be loaded or is stale
	 */
	private Playlist loadPlaylist(String jsonFileName, long maxFileAgeMillisecs) {
		Playlist playlist = null;
		store = new PlaylistStore();
		if (store != null) { 
			try {
				long nowMillisecs = System.currentTimeMillis();
				store.load(this, jsonFileName);
				// A cancelled or failed load sets no status here; onHandleIntent checks
				// store.isCancelled() to pick the cancel path.
				if (!(store.isCancelled() || store.isFailed())) {
					// nowMillisecs was taken before load(), so time spent reading the file doesn't
					// count toward the age. With the default 86400000 ms (24 h), a file stamped 25
					// h ago is STALE and null is returned.
					long fileAgeMillisecs = nowMillisecs - store.timestamp;
					// No age check if the maximum age is 0; a negative age means the clock was set back
					if ((maxFileAgeMillisecs <= 0L) ||
						(((fileAgeMillisecs >= 0L) && (fileAgeMillisecs <= maxFileAgeMillisecs)))) {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
		
	}

	/**
	 * Reads the last saved value of the status variable from a persisted shared-preferences file.
	 * 
	 * @param cw the context wrapper for the calling activity
	 * 
	 * @return the last saved status, or <code>PlaylistStatus.UNKNOWN</code> if unknown
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences managerState = cw.getSharedPreferences(
				"com.lorsalin.freeonline12.Audio71452.PlaylistManager", MODE_PRIVATE);
		if ((managerState != null) && managerState.contains("STATUS")) {
			// Stored names must match a PlaylistStatus constant, because valueOf throws
			// IllegalArgumentException for any other string. Renaming a constant breaks status
			// left in existing preferences.
			result = PlaylistStatus.valueOf(managerState.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		
		return result;
	}

	/**
	 * Sets the current playlist to the specified playlist object.
	 * @param playlist - the playlist object to make the current playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Creates the service with the name of its worker thread.
	 */
	public Audio71452_PlaylistManager() {
		super("Audio71452_PlaylistManager");
	}
	
	/**
	 * Saves the specified playlist in the parameter into the specified file
	 * in the {@code filename} paramater. If the playlist is successfully stored,
	 * this method sends the PLAYLIST_SAVED broadcast
	 * to all listeners, and if the playlist cannot be stored, this method sends the
	 * ERROR broadcast with the
	 * {@code PlaylistStatus.ERROR_SAVING} error status code.
	 * 
	 * @param playlist the playlist to be saved
	 * @param filename the file name the playlist is to be saved under
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) &&
			(filename != null) &&
			(!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (store == null) {
				return;
			}
			try {
				store.save(this, filename);
				if (store.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
					return;
				}
				setStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71452.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcastIntent);
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		// Reached for a null or empty filename, a null playlist, or an IOException. The status
		// must be set before broadcastError, which copies it into the intent.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}	
	
	/**
	 * Saves the current status of the manager and persists the status in a shared-preferences file.
	 * @param newStatus the new status of the manager
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		
		// Status is persisted so the static isLoading, isExpanding and isSaving checks can answer
		// from any context without a service instance; commit() writes synchronously.
		SharedPreferences managerState = this.getSharedPreferences(
				"com.lorsalin.freeonline12.Audio71452.PlaylistManager", MODE_PRIVATE);
		if (managerState != null) {
			SharedPreferences.Editor stateEditor = managerState.edit();
			if (stateEditor != null) {
				stateEditor.putString("STATUS", newStatus.name());
				stateEditor.commit();
			}
		}
	}
	
	private void broadcastError(String newFileName, String newPlaylistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71452.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// This reads the status field, so every caller sets the status before broadcasting.
		broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
		if (newFileName != null) {
			broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", newFileName);
		}
		if (newPlaylistId != null) {
			broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", newPlaylistId);
		}
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Tests whether the specified activity's context wrapper has a 
	 * playlist manager that is currently expanding a playlist.
	 * 
	 * @param cw the context wrapper for the calling activity
	 * 
	 * @return <code>true</code> if expanding, <code>false</code> if not
	 */
	static boolean isExpanding(ContextWrapper cw) {
		PlaylistStatus lastStatus = Audio71452_PlaylistManager.readStatus(cw); 
		
		return (lastStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * Tests whether the specified activity's context wrapper has a
	 * playlist manager that is currently loading (or expanding) a playlist.
	 * 
	 * @param cw the context wrapper for the calling activity
	 * 
	 * @return <code>true</code> if loading, <code>false</code> if not
	 */
	static boolean isLoading(ContextWrapper cw) {
		PlaylistStatus lastStatus = Audio71452_PlaylistManager.readStatus(cw);
		
		return ((lastStatus == PlaylistStatus.LOADING) ||
				(lastStatus == PlaylistStatus.EXPANDING));
	}

	/**
	 * Tests whether the specified activity's context wrapper has a 
	 * playlist manager that is currently saving (or expanding and then saving) a playlist.
	 * 
	 * @param cw the context wrapper for the calling activity
	 * 
	 * @return <code>true</code> if saving, <code>false</code> if not
	 */
	static boolean isSaving(ContextWrapper cw) {
		PlaylistStatus lastStatus = Audio71452_PlaylistManager.readStatus(cw);
		
		return ((lastStatus == PlaylistStatus.SAVING) ||
				(lastStatus == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// NOTE: don't cancel the saving service when it's saving the file!!
		if (status != PlaylistStatus.SAVING) {
			if (store != null) {
				if (store.isPending() || store.isRunning()) {
					// Cancellation sets the state directly instead of calling a cancel method, and
					// is skipped while saving.
					store.state = TaskState.CANCELLED;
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
	protected void onHandleIntent(Intent workIntent) {
		// IntentService apps must override this method to decide what to do based
		// on the Intent that is passed
		if (workIntent != null) {
			String action = workIntent.getAction();
			// Intents are handled one at a time on the single worker thread, so a LOAD, EXPAND or
			// SAVE runs to completion before the next queued intent starts.
			if ("com.lorsalin.freeonline12.Audio71452.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is set before the filename check so isLoading reports true at once; the
				// error branch below overwrites it.
				setStatus(PlaylistStatus.LOADING);
				final String filename = workIntent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
				// The age limit defaults to 86400000 ms (24 hours); a value of 0 or less disables
				// the age check in loadPlaylist.
				final long maxFileAgeMillisecs = workIntent.getLongExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if ((filename != null) && (!"".equals(filename))) {
					Playlist loadedPlaylist = loadPlaylist(filename, maxFileAgeMillisecs);
	
					// Don't broadcast if loading or expanding was cancelled
					if (!cancelled && ((store == null) || !store.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
						if (loadedPlaylist != null) {
							// Broadcast a successful load
							if (loadedPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71452.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = loadedPlaylist; // never broadcast without updating the current playlist
								broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							// Broadcast the failed load status
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71452.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
	                	setStatus(PlaylistStatus.CANCELLED_LOADING);
	                	broadcastError(filename, null);
					}
				} else {
	            	setStatus(PlaylistStatus.ERROR_LOADING);
	            	broadcastError(filename, null);
				}
			} else if ("com.lorsalin.freeonline12.Audio71452.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Got a request to expand the current playlist
				Playlist expandedPlaylist = null;
				// A snapshot of the static field is taken, so a setCurrentPlaylist call during
				// expansion doesn't change which playlist is expanded.
				Playlist playlistToExpand = currentPlaylist;
				
				if (playlistToExpand != null) {
					// Hold onto the playlist ID so that if this operation is cancelled it can be identified
					String currPlaylistId = playlistToExpand.getId();
					
					// Retrieve ID's for database expansions to playlist object
					int downloadableDbFilesId = workIntent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", 0);
					int downloadableDbTitlesId = workIntent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", 0);
					int downloadableDbDescriptionsId = workIntent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int downloadableDbTrackTypesId = workIntent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
                    final String filename = workIntent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
					// A null filename passes this test because "".equals(null) is false;
					// savePlaylist then rejects it and broadcasts ERROR with ERROR_SAVING.
					boolean saveStoredFile = ((!"".equals(filename)) && 
							workIntent.getBooleanExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                	broadcastError(null, playlistToExpand.getId());
						return;
					} else {
						if (playlistToExpand != null) {
							Resources res = this.getResources();
							if (res != null) {
								expander = new PlaylistBuilder(playlistToExpand.getId(),
										          playlistToExpand.getTitle());
								if (expander != null) {
									String[] downloadableDbFiles = null;
									String[] downloadableDbTitles = null;
									String[] downloadableDbDescriptions = null;
									String[] downloadableDbTrackTypes = null;
									
									// All four resource-id extras must be supplied. With the
									// default 0, getStringArray throws
									// Resources.NotFoundException.
									downloadableDbFiles = res.getStringArray(downloadableDbFilesId);
									downloadableDbTitles = res.getStringArray(downloadableDbTitlesId);
									downloadableDbDescriptions = res.getStringArray(downloadableDbDescriptionsId);
									downloadableDbTrackTypes = res.getStringArray(downloadableDbTrackTypesId);
									
									expandedPlaylist = expander
									               .setLoadMode(PlaylistLoadMode.AUTOMATIC)
									               .setPlayOrder(playlistToExpand.getPlayOrder())
												   .setRepeatMode(playlistToExpand.getRepeatMode())
										           .setOwner(playlistToExpand.getOwner())
									               .addTracks(downloadableDbFiles, downloadableDbTitles, 
									            		downloadableDbDescriptions, downloadableDbTrackTypes)
									               .build();
								}
							}
						}
					}
					
					// Set status and broadcast appropriate outcome
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                	broadcastError(null, currPlaylistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							// Always broadcast after updating the current playlist
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71452.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						
						// Saving happens only after the expanded playlist is current and
						// PLAYLIST_EXPANDED has gone out, so a save failure doesn't undo the
						// expansion.
						if (saveStoredFile) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
	                	broadcastError(null, currPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, null);
				}
		    } else if ("com.lorsalin.freeonline12.Audio71452.PlaylistManager.action.SAVE".equals(action)) {
		    	// SAVING is persisted before savePlaylist runs, so isSaving is already true while
		    	// the file name is checked.
		    	setStatus(PlaylistStatus.SAVING);
				final String filename = workIntent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
		    	
		    	savePlaylist(currentPlaylist, filename);
		    } else if ("com.lorsalin.freeonline12.Audio71452.PlaylistManager.action.CANCEL".equals(action)) {
		    	// do nothing here--onStartCommand() takes care of the details
		    }
		}
	}
	
	/**
	 * This override tracks simple cancellations.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.lorsalin.freeonline12.Audio71452.PlaylistManager.action.CANCEL".equals(action)) {
				// CANCEL is handled here on the main thread because a queued CANCEL would only
				// reach onHandleIntent after the running job had finished; these volatile fields
				// are how the worker thread sees it.
				cancelled = true;
				
				// stop loading, expanding, or even saving
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf() leads to onDestroy(), which cancels the expander again and leaves the
				// store alone only while status is SAVING.
				stopSelf();
			}
		}
		// The superclass still queues every intent, including CANCEL, which reaches onHandleIntent
		// and does nothing there.
		return super.onStartCommand(intent, flags, startId);
	}
}
