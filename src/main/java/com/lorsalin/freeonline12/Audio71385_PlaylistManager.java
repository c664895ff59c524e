package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/** An <code>IntentService</code> subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio71385_PlaylistManager extends IntentService {

	/*
	 * Intent actions.
	 */
	public static final String
		ACTION_LOAD =
				"com.lorsalin.freeonline12.Audio71385.PlaylistManager.action.LOAD",
		ACTION_SAVE =
				"com.lorsalin.freeonline12.Audio71385.PlaylistManager.action.SAVE",
		ACTION_EXPAND =
				"com.lorsalin.freeonline12.Audio71385.PlaylistManager.action.EXPAND",
		ACTION_CANCEL =
				"com.lorsalin.freeonline12.Audio71385.PlaylistManager.action.CANCEL";

	/*
	 * Extra parameters.
	 */
	public static final String
		EXTRA_FILENAME =
				"com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
		EXTRA_FILES_RES_ID =
				"com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID",
		EXTRA_TITLES_RES_ID =
				"com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID",
		EXTRA_DESCRIPTIONS_RES_ID =
				"com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
		EXTRA_TRACK_TYPES_RES_ID =
				"com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID",
		EXTRA_MAX_AGE_MILLISECS =
				"com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS",
		EXTRA_SAVE_AFTER_EXPANDING =
				"com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
		EXTRA_STATUS =
				"com.lorsalin.freeonline12.PlaylistManager.extra.STATUS",
		EXTRA_PLAYLIST_ID =
				"com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID";

	/*
	 * Broadcasts.
	 */
	public static final String
		BROADCAST_PLAYLIST_LOADED =
				"com.lorsalin.freeonline12.Audio71385.PlaylistManager.broadcast.PLAYLIST_LOADED",
		BROADCAST_PLAYLIST_SAVED =
				"com.lorsalin.freeonline12.Audio71385.PlaylistManager.broadcast.PLAYLIST_SAVED",
		BROADCAST_PLAYLIST_EXPANDED =
				"com.lorsalin.freeonline12.Audio71385.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
		BROADCAST_PLAYLIST_NOT_LOADED =
				"com.lorsalin.freeonline12.Audio71385.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
		BROADCAST_ERROR =
				"com.lorsalin.freeonline12.Audio71385.PlaylistManager.broadcast.ERROR";
	
	private static final String
		SHARED_PREFS_NAME =
				"com.lorsalin.freeonline12.Audio71385.PlaylistManager";
	/**
	 * Static so the playlist outlives a single service instance; read and replaced only through
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	private volatile PlaylistStore store;
	private volatile PlaylistBuilder expander;

	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
	 * the same holds for store, expander and status.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio71385_PlaylistManager() {
		// The name is given to the worker thread that runs onHandleIntent.
		super(Audio71385_PlaylistManager.class.getSimpleName());
	}

	/** Returns the current playlist, shared by all instances of the service.
	 * 
	 * @return The current playlist, or <code>null</code>.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/** Loads a playlist from a file.
	 *
	 * @param filename The file that contains the playlist. 
	 * @param maxAgeMillis The length of time the file can age since its last save date
	 *        before it's considered stale;
	 *        "zero" values and negative lengths mean the playlist can't be stale.
	 *        
	 * @return The playlist, if successfully loaded.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist list = null;

		// A new store for each load, kept in a field so onStartCommand and onDestroy can cancel it
		// from the main thread.
		store = new PlaylistStore();
		if (store != null) {
			try {
				// Taken before load() so the time spent reading the file does not count toward the
				// file's age.
				long tic = System.currentTimeMillis();
				store.load(this, filename);
				// A cancelled or failed store leaves list null and status unchanged, still
				// LOADING, for the caller to report.
				if (!store.isCancelled() && !store.isFailed()) {
					long age = tic - store.timestamp;
					// Stale when a positive limit is exceeded or the save time lies in the future
					// (negative age). With the default limit of 86,400,000 ms, a file saved
					// 90,000,000 ms before tic has age 90,000,000 and is STALE. A limit of zero or
					// less accepts any age.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						list = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
	            // FileNotFoundException is a subclass of IOException, so this catch must stay
	            // first to report NOT_FOUND instead of ERROR_LOADING.
	            setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
	        	e.printStackTrace();
	            setStatus(PlaylistStatus.ERROR_LOADING);
	        }
		}

		return list;
	}

	/** Reports whether the service is currently executing the EXPAND action.
	 * 
	 * @param wrapper A <code>ContextWrapper</code>, usually an <code>Activity</code> or <code>Service</code>.
	 * @return <code>true</code> if EXPAND is running, else <code>false</code>.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		// Reads the persisted status, so any component can ask without a reference to the service
		// instance.
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}
	
	/** Reports whether the service is currently executing the LOAD or EXPAND action.
	 * 
	 * @param wrapper A <code>ContextWrapper</code>, usually an <code>Activity</code> or <code>Service</code>.
	 * @return <code>true</code> if LOAD or EXPAND is running, else <code>false</code>.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/** Reports whether the service is currently executing the SAVE or EXPAND action.
	 * 
	 * @param wrapper A <code>ContextWrapper</code>, usually an <code>Activity</code> or <code>Service</code>.
	 * @return <code>true</code> if SAVE or EXPAND is running, else <code>false</code>.
	 */
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/** Reads the current value of PlaylistManager's status, the one that describes the
	 * last activity of LOAD, SAVE, EXPAND, or CANCEL.
	 * 
	 * @param wrapper A <code>ContextWrapper</code>, usually an <code>Activity</code> or <code>Service</code>.
	 * @return The current value of PlaylistManager's status.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		// With no stored status, UNKNOWN is returned.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs =
				wrapper.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			// valueOf throws IllegalArgumentException if the stored string names no PlaylistStatus
			// constant.
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/** Sets the current playlist.
	 * 
	 * @param playlist The new current playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/** Saves a playlist to the given file and broadcasts the result.
	 *
	 * @param playlist The playlist object.
	 * @param filename The file that will receive the playlist. 
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, is refused with ERROR_SAVING and no file
		// is written.
		if (playlist == null || filename == null || "".equals(filename)) {
	        setStatus(PlaylistStatus.ERROR_SAVING);
	        broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (store != null) {
				try {
					store.save(this, filename);
					if (store.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_SAVING);
						broadcastError(filename, null);
						return;
					}
					setStatus(PlaylistStatus.SAVED);
					// Send "Playlist saved" message.
					Intent intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(intent);
				} catch (IOException e) {
		        	e.printStackTrace();
		            setStatus(PlaylistStatus.ERROR_SAVING);
			        broadcastError(filename, null);
		        }
			}
		}
	}
	
	/** Sets the status to describe the current/last activity of LOAD, SAVE, EXPAND, or CANCEL,
	 * and stores it in the shared preferences.
	 * 
	 * @param status The new status.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is set first because broadcastError reads it. commit() writes synchronously,
		// so readStatus callers see the new value once this returns.
		this.status = status;
		SharedPreferences prefs =
				getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/** Sends a broadcast containing error information.
	 * 
	 * @param filename The name of the file that contains the serialized playlist, if any.
	 * 		Use <code>null</code> for this argument if not needed.
	 * @param playlistId The ID of the desired playlist, if any.
	 * 		Use <code>null</code> for this argument if not needed.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Uses the status field, so callers must call setStatus before this.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The store is not marked cancelled while status is SAVING, so an unfinished save is not
		// flagged as cancelled on shutdown.
		if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
			store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/** This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic.
	 * So, if this code takes a long time, it will hold up other requests to the
	 * same IntentService, but it will not hold up anything else.
	 *
	 * @param intent The value passed to {@link
	 *               android.content.Context#startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default limit is 24 * 3600 * 1000 = 86,400,000 ms, one day; the product fits
				// in an int before widening to long.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Any cancellation, by the flag or by either task, overrides the load result
					// and is reported as CANCELLED_LOADING, even if a playlist was read.
					if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							// Send "Playlist loaded" message.
							Intent intent2 = new Intent();
							intent2.setAction(BROADCAST_PLAYLIST_LOADED);
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist is replaced before the broadcast, so receivers
							// calling getCurrentPlaylist see the new one.
							setCurrentPlaylist(playlist);
							intent2.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(intent2);							
						} else {
							// Send "Playlist not loaded" message.
							Intent intent2 = new Intent();
							intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status set by loadPlaylist: STALE, NOT_FOUND or
							// ERROR_LOADING, or LOADING when the store failed without throwing.
							intent2.putExtra(EXTRA_STATUS, status.name());
							intent2.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(intent2);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
				        broadcastError(filename, null);
					}
				} else {
		            setStatus(PlaylistStatus.ERROR_LOADING);
			        broadcastError(filename, null);
				}
			} else
			if (ACTION_EXPAND.equals(action)) {
				// Set first so isExpanding and the related checks report true while the playlist
				// is read and expanded.
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist oldPlaylist = getCurrentPlaylist();
				if (oldPlaylist != null) {
					final String id = oldPlaylist.getId();
					// Missing resource IDs default to 0, and getStringArray throws
					// Resources.NotFoundException for that ID.
					final int filesResId =
							intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId =
							intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId =
							intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId =
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename =
							intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename passes this test, since only the empty string is
					// excluded. With the save flag set, savePlaylist then receives null and
					// reports ERROR_SAVING.
					final boolean saveAfterExpanding =
							!"".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist newPlaylist = null;
					final boolean cancelledBeforeBuild = cancelled;
					// The flag is checked only before building; a cancel arriving during the build
					// is seen through expander.isCancelled below.
					if (cancelledBeforeBuild) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				        broadcastError(null, oldPlaylist.getId());
					} else
					if (oldPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistBuilder(oldPlaylist.getId(), oldPlaylist.getTitle());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								newPlaylist =
										expander.
										setLoadMode(PlaylistLoadMode.AUTOMATIC).
										setPlayOrder(oldPlaylist.getPlayOrder()).
										setRepeatMode(oldPlaylist.getRepeatMode()).
										setOwner(oldPlaylist.getOwner()).
										addTracks(files,
												titles, 
												descriptions,
												trackTypes).
										build();
							}
						}
					}
					// Checked before newPlaylist so a cancelled expansion is never published, even
					// when build returned a list.
					if (cancelledBeforeBuild) {
						// Cancellation was already reported above.
					} else
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				        broadcastError(null, id);
					} else
					if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (newPlaylist != null) {
				        	// Send "Playlist expanded" message.
							Intent intent2 = new Intent();
							intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast so receivers see the expanded
							// playlist.
							setCurrentPlaylist(newPlaylist);
							intent2.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
							sendBroadcast(intent2);
						}
						// Saving runs after the EXPANDED broadcast and moves status on to SAVING,
						// then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(newPlaylist, filename);
						}
					} else {
			            setStatus(PlaylistStatus.ERROR_EXPANDING);
				        broadcastError(null, id);
					}
				} else {
		            setStatus(PlaylistStatus.ERROR_EXPANDING);
			        broadcastError(null, null);
				}
			} else
			if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again; with no current playlist it ends in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} else
			if (ACTION_CANCEL.equals(action)) {
				// Do nothing - onStartCommand() already
				// takes care of this case. 
			}
		}
	}

	/** Invoked by the system whenever a client starts this IntentService by
	 * calling {@link Context#startService}. This method is called on the
	 * main thread of your application.
	 * <p>
	 * A CANCEL request cancels the running load and expand tasks and stops the service.
	 * 
	 * @param intent The message passed to {@link Context#startService}.
	 * 
	 * @param flags Additional data about this start request.
	 * 
	 * @param startId An ID for the start request.
	 * 
	 * @see #onHandleIntent(Intent)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as soon as the intent arrives, so CANCEL takes effect without
		// waiting behind queued requests. The flag is never reset, so every later LOAD or EXPAND
		// handled by this instance reports itself cancelled.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (store != null) {
				store.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// The CANCEL intent is still queued to onHandleIntent, which ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
