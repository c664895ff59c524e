/*
 * Runs playlist jobs from queued intents one at a time on the IntentService worker thread: LOAD
 * reads a playlist file and keeps it only when recent enough, EXPAND rebuilds the current playlist
 * from four string-array resources, and SAVE writes the current playlist to a file. Results pass
 * between jobs through the static currentPlaylist, so a successful LOAD or a setCurrentPlaylist
 * call has to precede EXPAND or SAVE. Every step stores a PlaylistStatus in a field and in private
 * SharedPreferences, which the static helpers read from any context, and every outcome is sent as
 * a broadcast. CANCEL is handled in onStartCommand on the main thread, which is why the fields it
 * changes are volatile.
 */
package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio71443_PlaylistManager extends IntentService {

	/**
	 * Shared by every job and kept after an instance is destroyed; set by a successful LOAD or
	 * EXPAND and by setCurrentPlaylist, consumed by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Raised on the main thread by CANCEL and read on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;

	/**
	 * Latest EXPAND builder, held so onStartCommand and onDestroy can cancel it from the main
	 * thread.
	 */
	private volatile PlaylistBuilder expander;

	/**
	 * Kept in step with SharedPreferences by setStatus; its name becomes the STATUS extra of error
	 * and not-loaded broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Latest load or save store, replaced per job and cancelled from the main thread through its
	 * state.
	 */
	private volatile PlaylistStore storage;

	public Audio71443_PlaylistManager() {
		super("Audio71443_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Yields the stored playlist only if loading finished without cancel or failure and the data
	 * is within the age limit; otherwise yields null, leaving FRESH, STALE, NOT_FOUND or
	 * ERROR_LOADING as the status to report.
	 */
	private Playlist loadPlaylist(String PLAYLIST_FILENAME,
			long maxDataAge_millisecs) {
		Playlist list = null;
		storage = new PlaylistStore();
		if (storage != null) {
			try {
				// Captured before loading, so age counts from the start of this call.
				long timestamp = System.currentTimeMillis();
				storage.load(this, PLAYLIST_FILENAME);
				if (!(storage.isCancelled() || storage.isFailed())) {
					long dataAge = timestamp - storage.timestamp;
					// Any age passes when the limit is zero or less. Example: a limit of
					// 86,400,000 ms and a stored timestamp 5,000 ms old gives dataAge 5,000 and
					// FRESH; a stored timestamp in the future gives a negative age and STALE.
					if ((maxDataAge_millisecs <= 0)
							|| ((dataAge >= 0) && (dataAge <= maxDataAge_millisecs))) {
						list = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file is reported with its own status and without a stack trace.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return list;
	}

	/**
	 * Gives any component with a context the latest status without access to the service. UNKNOWN
	 * when nothing is stored; Enum.valueOf throws IllegalArgumentException for text that names no
	 * constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context
				.getSharedPreferences(
						"com.lorsalin.freeonline12.Audio71443.PlaylistManager",
						MODE_PRIVATE);
		if ((sp != null) && sp.contains("STATUS")) {
			status = PlaylistStatus.valueOf(sp.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Both this and isSaving answer true while EXPANDING.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	static void setCurrentPlaylist(Playlist list) {
		currentPlaylist = list;
	}

	/**
	 * A null playlist, a null or empty filename, an IOException or a cancelled store all lead to
	 * ERROR_SAVING plus an error broadcast. Success stores SAVED before PLAYLIST_SAVED goes out.
	 */
	private void savePlaylist(Playlist list, String PLAYLIST_FILENAME) {
		if ((list != null) && (PLAYLIST_FILENAME != null)
				&& (!"".equals(PLAYLIST_FILENAME))) {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStore(list);
			if (storage == null) {
				return;
			}
			try {
				storage.save(this, PLAYLIST_FILENAME);
				// Tested only once save returns, so a cancel during the write is reported as a
				// save error.
				if (storage.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(PLAYLIST_FILENAME, null);
					return;
				}
				setStatus(PlaylistStatus.SAVED);

				// Notify listeners that playlist was saved.
				final String action = "com.lorsalin.freeonline12.Audio71443.PlaylistManager.broadcast.PLAYLIST_SAVED";
				Intent completeIntent = new Intent();
				completeIntent.setAction(action);
				completeIntent.addCategory(Intent.CATEGORY_DEFAULT);
				completeIntent.putExtra(
						"com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
						PLAYLIST_FILENAME);
				sendBroadcast(completeIntent);

				// Exit.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Report error.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(PLAYLIST_FILENAME, null);
	}

	/**
	 * Precedes every broadcast; commit writes synchronously, so receivers polling getStatus see
	 * this value.
	 */
	private void setStatus(PlaylistStatus playlistStatus) {
		status = playlistStatus;
		SharedPreferences sp = getSharedPreferences(
				"com.lorsalin.freeonline12.Audio71443.PlaylistManager",
				MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("STATUS", playlistStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Takes STATUS from the field, so the status must be set beforehand. FILENAME and PLAYLIST_ID
	 * appear only when non-null, and receivers must allow for either being absent.
	 */
	private void broadcastError(String PLAYLIST_FILENAME, String PLAYLIST_ID) {

		final String action = "com.lorsalin.freeonline12.Audio71443.PlaylistManager.broadcast.ERROR";
		Intent intent = new Intent();
		intent.setAction(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
		if (PLAYLIST_FILENAME != null) {
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILENAME);
		}
		if (PLAYLIST_ID != null) {
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID",
					PLAYLIST_ID);
		}
		sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// An ongoing save is not marked cancelled; the builder is cancelled regardless of status.
		if (status != PlaylistStatus.SAVING) {
			// Tell loading task to stop because we're shutting down.
			if ((storage != null) && (storage.isPending() || storage.isRunning())) {
				storage.state = TaskState.CANCELLED;
			}
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService processes intents sequentially on one worker thread, so jobs here never
		// run concurrently.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.lorsalin.freeonline12.Audio71443.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String PLAYLIST_FILENAME = intent
						.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
				// Defaults to one day; a value of zero or less disables the age check.
				final long MAX_DATA_AGE_MILLISECS = intent.getLongExtra(
						"com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);

				if ((PLAYLIST_FILENAME == null)
						|| ("".equals(PLAYLIST_FILENAME))) {
					// Report error.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(PLAYLIST_FILENAME, null);
				} else {
					Playlist list = loadPlaylist(PLAYLIST_FILENAME,
							MAX_DATA_AGE_MILLISECS);
					// Cancellation takes precedence: a loaded list is discarded, CANCELLED_LOADING
					// is reported and currentPlaylist is not touched.
					if (cancelled
							|| ((storage != null) && (storage.isCancelled()))
							|| ((expander != null) && (expander.isCancelled()))) {
						// Task was cancelled while in process of loading.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(PLAYLIST_FILENAME, null);

					} else if (list != null) {
						if (list != null) {
							// Notify listeners that playlist was loaded.
							final String completeAction = "com.lorsalin.freeonline12.Audio71443.PlaylistManager.broadcast.PLAYLIST_LOADED";
							Intent completeIntent = new Intent();
							completeIntent.setAction(completeAction);
							completeIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned ahead of the broadcast so receivers calling
							// getCurrentPlaylist get this list.
							currentPlaylist = list;
							completeIntent
									.putExtra(
											"com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
											PLAYLIST_FILENAME);
							sendBroadcast(completeIntent);
						}
					} else {
						// Playlist could not be loaded.
						final String completeAction = "com.lorsalin.freeonline12.Audio71443.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
						Intent completeIntent = new Intent();
						completeIntent.setAction(completeAction);
						completeIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Tells receivers the reason, such as STALE, NOT_FOUND or ERROR_LOADING as
						// left by loadPlaylist.
						completeIntent.putExtra(
								"com.lorsalin.freeonline12.PlaylistManager.extra.STATUS",
								status.name());
						completeIntent.putExtra(
								"com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
								PLAYLIST_FILENAME);
						sendBroadcast(completeIntent);
					}
				}

			} else if ("com.lorsalin.freeonline12.Audio71443.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// With no playlist from a prior LOAD or setCurrentPlaylist, expansion ends in
				// ERROR_EXPANDING with a broadcast lacking filename and id.
				Playlist list = currentPlaylist;
				if (list != null) {
					final String PLAYLIST_ID = list.getId();
					// Retrieve extras from the message.
					final int FILES_RES_ID = intent.getIntExtra(
							"com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", 0);
					// All four ids must refer to string-array resources; an absent extra yields 0,
					// which is no valid resource id.
					final int TITLES_RES_ID = intent.getIntExtra(
							"com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int DESCRIPTIONS_RES_ID = intent
							.getIntExtra(
									"com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);
					final int TRACK_TYPES_RES_ID = intent
							.getIntExtra(
									"com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									0);
					String PLAYLIST_FILENAME = intent
							.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
					boolean SAVE_AFTER_EXPANDING = false;
					// Only an empty filename disables saving here; a null one leaves the flag as
					// sent, and savePlaylist then ends in ERROR_SAVING.
					if (!"".equals(PLAYLIST_FILENAME)) {
						SAVE_AFTER_EXPANDING = intent
								.getBooleanExtra(
										"com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
										false);
					}

					Playlist expandedList = null;
					// Exit if cancelled.
					if (cancelled) {
						// Expanding has been aborted.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// Leaving here means no EXPANDED broadcast and no save.
						broadcastError(null, list.getId());
						return;

					} else if (list != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistBuilder(list.getId(), list.getTitle());
							if (expander != null) {
								String[] files = res
										.getStringArray(FILES_RES_ID);
								String[] titles = res
										.getStringArray(TITLES_RES_ID);
								String[] descriptions = res
										.getStringArray(DESCRIPTIONS_RES_ID);
								String[] trackTypes = res
										.getStringArray(TRACK_TYPES_RES_ID);
								// The result keeps the source's id, title, play order, repeat mode
								// and owner, sets AUTOMATIC load mode, and adds tracks from the
								// four arrays.
								expandedList = expander
										.setLoadMode(PlaylistLoadMode.AUTOMATIC)
										.setPlayOrder(list.getPlayOrder())
										.setRepeatMode(list.getRepeatMode())
										.setOwner(list.getOwner())
										.addTracks(files, titles, descriptions,
												trackTypes).build();
							}
						}
					}
					// Tested after build, so a CANCEL received while building yields
					// CANCELLED_EXPANDING and any built list is thrown away.
					if ((expander != null) && (expander.isCancelled())) {
						// Expanding has been aborted.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, PLAYLIST_ID);

					} else if (expandedList != null) {
						// Notify expand completed.
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedList != null) {
							// Notify listeners that playlist was expanded.
							final String completeAction = "com.lorsalin.freeonline12.Audio71443.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
							Intent completeIntent = new Intent();
							completeIntent.setAction(completeAction);
							completeIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							// Swapped in before broadcasting, so receivers and any later SAVE work
							// on the expanded list.
							currentPlaylist = expandedList;
							completeIntent
									.putExtra(
											"com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID",
											expandedList.getId());
							sendBroadcast(completeIntent);
						}
						// Runs after the EXPANDED broadcast, so PLAYLIST_EXPANDED reaches
						// listeners before PLAYLIST_SAVED or an error.
						if (SAVE_AFTER_EXPANDING) {
							savePlaylist(expandedList, PLAYLIST_FILENAME);
						}

					} else {
						// Expand failed.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, PLAYLIST_ID);
					}
				} else {
					// No source playlist.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.lorsalin.freeonline12.Audio71443.PlaylistManager.action.SAVE".equals(action)) {
				// Uses currentPlaylist as it stands now; if it is null, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				// Retrieve playlist and filename.
				final Playlist list = currentPlaylist;
				final String PLAYLIST_FILENAME = intent
						.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");

				// Save the playlist to storage.
				savePlaylist(list, PLAYLIST_FILENAME);

			} else if ("com.lorsalin.freeonline12.Audio71443.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Called on the main thread before queuing, so CANCEL acts immediately even during a running
	 * job.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Check for cancellation request.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.lorsalin.freeonline12.Audio71443.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Asks the service to stop, which ends in onDestroy cancelling any running store
				// or builder.
				stopSelf();
			}
		}
		// CANCEL is still queued afterwards; onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
