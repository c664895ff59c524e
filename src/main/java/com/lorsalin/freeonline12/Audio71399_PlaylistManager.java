/*
 * Loads, expands and saves a playlist on an IntentService worker thread, handling queued intents
 * one by one and announcing outcomes by broadcast. LOAD reads a stored playlist through
 * PlaylistStore, EXPAND builds a new one with PlaylistBuilder from the static current playlist
 * plus string arrays from app resources, and SAVE writes the current playlist back. Every step
 * records a PlaylistStatus in a field and in private SharedPreferences, which other components
 * poll through the static readStatus helpers. A CANCEL intent is handled in onStartCommand,
 * flagging whichever store or builder is active.
 */
package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio71399_PlaylistManager extends IntentService {

	/**
	 * Shared across instances and outside callers; LOAD and a successful EXPAND replace it, EXPAND
	 * and SAVE take it as input.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	/**
	 * A field so onStartCommand and onDestroy can flag the active load or save cancelled from
	 * another thread.
	 */
	private volatile PlaylistStore playlistFile;
	/**
	 * Remains set after building, so a later LOAD also checks whether it was cancelled.
	 */
	private volatile PlaylistBuilder playlistExpander;

	/**
	 * Tracks the last setStatus value; error and not-loaded broadcasts carry its name as the
	 * status extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Never reset to false, so after a CANCEL every later LOAD or EXPAND handled by this instance
	 * reports cancellation.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Filename and playlist id are attached only when non-null, so receivers must expect them to
	 * be absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.lorsalin.freeonline12.Audio71399.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null) intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);
	}
	
	/**
	 * Uses the persisted status, not the field, so any component with a ContextWrapper can query
	 * it without a service instance.
	 */
	static boolean isExpanding(ContextWrapper context) { return readStatus(context) == PlaylistStatus.EXPANDING; }
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
	}

	/**
	 * Gives a playlist only for a fresh, successful load, else null with the reason in status. If
	 * the store ends cancelled or failed without throwing, status stays at the LOADING set by
	 * onHandleIntent.
	 */
	private Playlist 
					loadPlaylist(String filename, long maxAge /* in milliseconds, 0 is forever */) {
		
		Playlist playlist = null;
		long now, age;
		
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				now = System.currentTimeMillis();
				playlistFile.load(Audio71399_PlaylistManager.this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					age = now - playlistFile.timestamp;
					// Example: default maxAge 86,400,000 ms and a two-day-old file give age
					// 172,800,000, over the limit, so STALE and null. A future timestamp yields
					// negative age, also stale; maxAge 0 disables the check.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = playlistFile.getPlaylist(Audio71399_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audio71399_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Null playlist, null or empty filename, or an IOException all reach the ERROR_SAVING
	 * broadcast at the end; only an uncancelled save sends PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStore(playlist);
			if (playlistFile == null) return;
			try {
				playlistFile.save(Audio71399_PlaylistManager.this, filename);
				if (playlistFile.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
					return;
				}
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction("com.lorsalin.freeonline12.Audio71399.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * UNKNOWN until a status is written. The stored name must match a PlaylistStatus constant, as
	 * valueOf throws otherwise.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.lorsalin.freeonline12.Audio71399.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString(
					"STATUS", 
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * commit is synchronous, so readStatus sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status =  newStatus;
		SharedPreferences prefs = getSharedPreferences(
				"com.lorsalin.freeonline12.Audio71399.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}
	
	public Audio71399_PlaylistManager() {
		super("Audio71399_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A save in progress runs on; only a pending or running load is flagged cancelled.
		if (status != PlaylistStatus.SAVING 
				&& playlistFile != null 
				&& (playlistFile.isPending() || playlistFile.isRunning())) {
			
			playlistFile.state = TaskState.CANCELLED;
		}	
		if (playlistExpander != null 
				&& (playlistExpander.isPending() || playlistExpander.isRunning())) {

			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String intentAction = intent.getAction();
			if ("com.lorsalin.freeonline12.Audio71399.PlaylistManager.action.LOAD".equals(intentAction)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
				// One day unless the caller gives a limit; 0 accepts any age.
				long maxAge = intent.getLongExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				if (filename != null && !"".equals(filename)) {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
					// Tested first, so a cancelled load reports CANCELLED_LOADING even though
					// loadPlaylist returned null too.
					if (cancelled || 
							(playlistFile != null && playlistFile.isCancelled()) || 
							(playlistExpander != null && playlistExpander.isCancelled())) {
					
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (loadedPlaylist == null) {
						// Covers STALE, NOT_FOUND, ERROR_LOADING and a store left at LOADING; the
						// status extra distinguishes them.
						Intent playlistNotLoadedIntent = new Intent();
						playlistNotLoadedIntent.setAction("com.lorsalin.freeonline12.Audio71399.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						playlistNotLoadedIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
						playlistNotLoadedIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(playlistNotLoadedIntent);
					}
					else if (loadedPlaylist != null) {
						// Notify caller that the new playlist is available
						if (loadedPlaylist != null) {
							Intent playlistLoadedIntent = new Intent();
							playlistLoadedIntent.setAction("com.lorsalin.freeonline12.Audio71399.PlaylistManager.broadcast.PLAYLIST_LOADED");
							playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sending, so receivers calling getCurrentPlaylist get the
							// loaded playlist.
							currentPlaylist = loadedPlaylist;
							playlistLoadedIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(playlistLoadedIntent);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.lorsalin.freeonline12.Audio71399.PlaylistManager.action.EXPAND".equals(intentAction)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist newPlaylist = null;
				// Shadowing local copy keeps the expansion on one playlist even if
				// setCurrentPlaylist runs meanwhile.
				Playlist currentPlaylist = Audio71399_PlaylistManager.currentPlaylist;
				if (currentPlaylist != null) {
					String playlistId = currentPlaylist.getId();
					// Every id must be supplied: the default 0 names no resource, and
					// getStringArray throws Resources.NotFoundException for it.
					int filesArrayId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", 0x0);
					int titlesArrayId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", 0x0);
					int descriptionsArrayId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0x0);
					int trackTypesArrayId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0x0);
					String saveAfterExpandingFilename = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding;
					// An empty filename turns saving off; an absent one still honours the flag,
					// and savePlaylist then reports ERROR_SAVING.
					if ("".equals(saveAfterExpandingFilename)) {
						saveAfterExpanding = false;
					}
					else {
						saveAfterExpanding = intent.getBooleanExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
					}
					else if (currentPlaylist != null) {
						Resources resources = this.getResources();
						if (resources != null) {
							playlistExpander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getTitle());
							if (playlistExpander != null) {
								// Load mode becomes AUTOMATIC rather than copied; id and title
								// come from the builder's constructor.
								String[] files = resources.getStringArray(filesArrayId);
								String[] titles = resources.getStringArray(titlesArrayId);
								String[] descriptions = resources.getStringArray(descriptionsArrayId);
								String[] trackTypes = resources.getStringArray(trackTypesArrayId);
								// The new playlist keeps the current load mode, play order, repeat
								// mode and owner, and adds the tracks from the four resource arrays.
								newPlaylist = 
										playlistExpander
											.setPlayOrder(currentPlaylist.getPlayOrder())
											.setRepeatMode(currentPlaylist.getRepeatMode())
											.setOwner(currentPlaylist.getOwner())
											.setLoadMode(PlaylistLoadMode.AUTOMATIC)
											.addTracks(files, titles, descriptions, trackTypes)
											.build();
							}							
						}
					}
					// If the builder was cancelled during build, its result is discarded.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						// expanding was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (newPlaylist != null) {
							Intent playlistExpandedIntent = new Intent();
							playlistExpandedIntent.setAction("com.lorsalin.freeonline12.Audio71399.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Audio71399_PlaylistManager.currentPlaylist = newPlaylist; 
							playlistExpandedIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
							sendBroadcast(playlistExpandedIntent);
						}
						// Follows the expanded broadcast, so status goes EXPANDED, SAVING, then
						// SAVED or ERROR_SAVING, with a second broadcast.
						if (saveAfterExpanding) savePlaylist(newPlaylist, saveAfterExpandingFilename);
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.lorsalin.freeonline12.Audio71399.PlaylistManager.action.SAVE".equals(intentAction)) {
				// A null current playlist or missing filename ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(Audio71399_PlaylistManager.currentPlaylist, 
						intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.lorsalin.freeonline12.Audio71399.PlaylistManager.action.CANCEL".equals(intentAction)) {
				
			}
		}
	}
	
	/**
	 * Called on the main thread per delivered intent, before IntentService queues it, so CANCEL
	 * reaches work already running on the worker; the CANCEL intent is queued afterwards as well.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if ("com.lorsalin.freeonline12.Audio71399.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				cancelled = true;
				if (playlistFile != null) playlistFile.state = TaskState.CANCELLED;
				if (playlistExpander != null) playlistExpander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
