/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the task from the intent action, and reports each outcome as a broadcast. Each step
 * first records a PlaylistStatus through setStatus, which keeps it in a volatile field and commits
 * it to SharedPreferences. Other components read that status back through the static getStatus and
 * is* helpers, and broadcastError copies the in-memory value into its intent. The loaded or
 * expanded playlist lives in the static currentPlaylist: LOAD and EXPAND replace it, and EXPAND
 * and SAVE read it, so those two need an earlier LOAD or setCurrentPlaylist. CANCEL is acted on in
 * onStartCommand on the main thread, before the worker reaches it.
 */
package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio71446_PlaylistManager extends IntentService {
	/**
	 * Returns null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the playlist only when the store loads without reporting cancelled or failed and the
	 * file is young enough. Otherwise it returns null and leaves the reason in status: NOT_FOUND,
	 * ERROR_LOADING, STALE, or still LOADING when the store reports cancelled or failed without
	 * throwing. The store is kept in the field so onStartCommand and onDestroy can mark it
	 * cancelled while the load runs.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		long currentTime = 0;
		long fileAge = 0;
		Playlist playlist = null;

		playlistStore = new PlaylistStore();
		
		if (playlistStore != null) {
			try {
				// The clock is read before loading, so time spent reading the file does not add to
				// its age.
				currentTime = System.currentTimeMillis();
				playlistStore.load(this, filename);

				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					// Worked example: a store timestamp one hour before currentTime gives fileAge
					// 3,600,000, within the default 86,400,000, so the result is FRESH. A
					// timestamp later than currentTime gives a negative age, which is STALE
					// whenever a positive limit applies.
					fileAge = currentTime - playlistStore.timestamp;
					// a max age of zero or less turns off the staleness check
					if (maxAgeMillisecs <= 0 || (fileAge >= 0 && fileAge <= maxAgeMillisecs)) {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else 
						setStatus(PlaylistStatus.STALE);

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

	// give the calling activity an easy way to get the status
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		// Reads the preferences file that setStatus commits to, so the answer survives this
		// service instance. It returns UNKNOWN until the first setStatus. The stored text must be
		// a PlaylistStatus constant name or valueOf throws; setStatus only writes name().
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// Must match the key used by setStatus.
		String key = "com.lorsalin.freeonline12.Audio71446.PlaylistManager";
		SharedPreferences sharedPref = contextWrapper.getSharedPreferences(key, MODE_PRIVATE);
		if (sharedPref != null && sharedPref.contains("STATUS")) {
			status = PlaylistStatus.valueOf(sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * Lets a caller supply the playlist that EXPAND and SAVE work on without running LOAD.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Static, so it outlives any one service instance and is shared with the static accessors; the
	 * worker thread replaces it after a successful LOAD or EXPAND.
	 */
	private static Playlist currentPlaylist;

	/**
	 * These fields are volatile because onStartCommand and onDestroy use them on the main thread
	 * while onHandleIntent uses them on the worker. cancelRequested is never reset, so after
	 * CANCEL every later LOAD or EXPAND on this instance is treated as cancelled at its checks.
	 * playlistStore and playlistBuilder hold the current or last task so cancellation can reach
	 * it.
	 */
	private volatile boolean cancelRequested;
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistBuilder playlistBuilder;

	/** 
	 * A constructor is required, and must call the super <code>IntentService(String)</code>
	 * constructor with a name for the worker thread.
	 */
	public Audio71446_PlaylistManager() {
		super("Audio71446_PlaylistManager");
	}

	/**
	 * Writes the playlist to path through a new PlaylistStore and broadcasts PLAYLIST_SAVED with
	 * the path on success. A null playlist, a null or empty path, a store that reports cancelled
	 * after save, or an IOException all end in ERROR_SAVING and an ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlistToSave, String path) {
		Intent intent;

		if (playlistToSave == null || path == null || "".equals(path)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(path, null);
			return;
		}

		// Set here as well because EXPAND arrives with status EXPANDED, and onDestroy checks for
		// SAVING to leave a running save in place.
		setStatus(PlaylistStatus.SAVING);
		playlistStore = new PlaylistStore(playlistToSave);

		if (playlistStore == null) return;

		try {
			playlistStore.save(this, path);
			if (playlistStore.isCancelled()) {
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(path, null);
				return;
			}
			setStatus(PlaylistStatus.SAVED);
			intent = new Intent();
			intent.setAction("com.lorsalin.freeonline12.Audio71446.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", path);
			sendBroadcast(intent);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(path, null);
		}
	}

	// Save the playlist status to SharedPreferences so it can persist after the PlaylistManager 
	// gets killed.
	private void setStatus(PlaylistStatus status) {
		// The field is written first because broadcastError reads it, so setStatus must come
		// before broadcastError. commit writes synchronously, so a getStatus call made right
		// afterwards sees the new value.
		this.status = status;

		String key = "com.lorsalin.freeonline12.Audio71446.PlaylistManager";
		SharedPreferences sharedPref = getSharedPreferences(key, MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Carries the in-memory status. The filename and playlist id extras are added only when
	 * non-null, so receivers must allow either to be absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.lorsalin.freeonline12.Audio71446.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null) intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);
	}

	/**
	 * These helpers read the persisted status rather than the field. If the process dies mid-task,
	 * the last written value, such as LOADING, is what they see.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus pmStatus = getStatus(contextWrapper);
		return (pmStatus == PlaylistStatus.LOADING || pmStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus pmStatus = getStatus(contextWrapper);
		return (pmStatus == PlaylistStatus.SAVING || pmStatus == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		// The store is only marked cancelled when status is not SAVING, so a save in progress is
		// left to finish. The builder is cancelled whenever it is pending or running.
		if (status != PlaylistStatus.SAVING && playlistStore != null) {
			if (playlistStore.isPending() || playlistStore.isRunning())
				playlistStore.state = TaskState.CANCELLED;
		}
		if (playlistBuilder != null) {
			if (playlistBuilder.isPending() || playlistBuilder.isRunning())
				playlistBuilder.cancel();
		}
		super.onDestroy();
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent workIntent) {
		Intent broadcastIntent;
		String action;
		String filename;
		Playlist playlist;

		// Null intents are ignored with no status change.
		if (workIntent == null) return;

		action = workIntent.getAction();

		// Load playlist
		if ("com.lorsalin.freeonline12.Audio71446.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);

			filename = workIntent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
			// The age limit defaults to 86,400,000 ms (24 × 60 × 60 × 1000, one day); zero or less
			// accepts any age.
			long maxAgeMillisecs = workIntent.getLongExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			playlist = this.loadPlaylist(filename, maxAgeMillisecs);

			// Checked after the load returns, so a CANCEL during the load yields CANCELLED_LOADING
			// even if a playlist was read. A builder left cancelled by an earlier EXPAND on this
			// instance also counts.
			if (cancelRequested || (playlistStore != null && playlistStore.isCancelled()) || 
					(playlistBuilder != null && playlistBuilder.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			if (playlist != null) {
				if (playlist != null) {
					broadcastIntent = new Intent();
					broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71446.PlaylistManager.broadcast.PLAYLIST_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = playlist;

					broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
				}
			} else {
				broadcastIntent = new Intent();
				broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71446.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// STATUS gives the reason: NOT_FOUND, STALE, ERROR_LOADING, or LOADING when the
				// store failed without throwing.
				broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
				broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcastIntent);
			}
		} else 
			// Expand playlist
			if ("com.lorsalin.freeonline12.Audio71446.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// EXPAND works on whatever LOAD or setCurrentPlaylist left behind.
				playlist = currentPlaylist;

				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				// The id is captured before building, so error broadcasts can still name the
				// playlist if the build gives null.
				String playlistId = playlist.getId();
				// All four ids must refer to string arrays; an absent extra becomes 0, which is
				// not a valid resource id.
				int filesResId = workIntent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId = workIntent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResId = workIntent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResId = workIntent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				filename = workIntent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
				boolean saveAfterExpanding = false;
				// A null filename still reads the flag here; if the flag is true, savePlaylist
				// then ends in ERROR_SAVING.
				if (!"".equals(filename))
					saveAfterExpanding = workIntent.getBooleanExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

				if (cancelRequested) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.getId());
					playlist = null;
					return;
				} else if (playlist != null) {
					Resources resources = getResources();
					if (resources == null) {
						playlist = null;
					} else {
						// The rebuilt playlist keeps the id, title, play order, repeat mode and
						// owner of the current one, sets load mode to AUTOMATIC, and takes its
						// tracks from the four arrays.
						playlistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
						if (playlistBuilder != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							playlist = playlistBuilder
									.setLoadMode(PlaylistLoadMode.AUTOMATIC)
									.setPlayOrder(playlist.getPlayOrder())
									.setRepeatMode(playlist.getRepeatMode())
									.setOwner(playlist.getOwner())
									.addTracks(files, titles, descriptions, trackTypes)
											.build();
						} else
							playlist = null;
					}

				}

				// Builder cancellation from onStartCommand or onDestroy takes precedence over a
				// built playlist, so a cancelled expansion is never published.
				if (playlistBuilder != null && playlistBuilder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					if (playlist != null) {
						broadcastIntent = new Intent();
						broadcastIntent.setAction("com.lorsalin.freeonline12.Audio71446.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Only a successful expansion replaces currentPlaylist. The broadcast is
						// sent before any save, so receivers see EXPANDED first.
						currentPlaylist = playlist;

						broadcastIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						sendBroadcast(broadcastIntent);
					}

					// When a save follows, status moves on from EXPANDED to SAVING and then to
					// SAVED or ERROR_SAVING.
					if (saveAfterExpanding){
						savePlaylist(playlist, filename);
					}

				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else 
				// Save playlist
				if ("com.lorsalin.freeonline12.Audio71446.PlaylistManager.action.SAVE".equals(action)) {
					// If no playlist has been loaded or set, savePlaylist reports ERROR_SAVING.
					setStatus(PlaylistStatus.SAVING);
					playlist = currentPlaylist;
					filename = workIntent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
					savePlaylist(playlist, filename);

				} else 
					// cancelling is handled in onStartCommand
					if ("com.lorsalin.freeonline12.Audio71446.PlaylistManager.action.CANCEL".equals(action)) {
					}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before super queues the intent, so cancellation reaches a load
		// or build already running on the worker instead of waiting behind it. stopSelf leads to
		// onDestroy, which cancels pending or running tasks again. The CANCEL intent is still
		// queued and does nothing when the worker reaches it.
		if (intent != null && "com.lorsalin.freeonline12.Audio71446.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelRequested = true;
			if (playlistStore != null) { playlistStore.state = TaskState.CANCELLED; }
			if (playlistBuilder != null) { playlistBuilder.cancel(); }
			stopSelf();
		}

		// super places the intent on the worker queue and chooses the return value.
		int status = super.onStartCommand(intent, flags, startId);

		return status;
	}
}
