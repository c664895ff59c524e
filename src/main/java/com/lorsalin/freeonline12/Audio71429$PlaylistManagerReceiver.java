/*
 * Handles the playlist manager's broadcasts for this screen. A loaded or expanded list is taken
 * from the manager's static current-playlist slot and given the repeat and shuffle modes stored in
 * preferences. It is then synced into the audio service and shown in the list. If the service was
 * already playing the old list, the new list is also pushed to the service. PLAYLIST_NOT_LOADED
 * starts an expansion, and both a finished expansion and an ERROR_EXPANDING status hide the
 * refresh spinner.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71429$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * The activity whose playlist, adapter and service reference every branch updates.
	 */
	final Audio71429 activity;
	
	public Audio71429$PlaylistManagerReceiver(Audio71429 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Stays true only when the service is attached and either has no playlist or holds one
		// matching the activity's current list.
		boolean isCurrentPlaylist = true;
		String action = intent.getAction();
		
		if ("com.lorsalin.freeonline12.Audio71429.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The check runs against the old activity.playlist, before it is replaced below. A
			// null service always makes it false, which also keeps the setPlaylist call further
			// down from running without a service.
			if (activity.audioService == null
				|| activity.audioService.getPlaylist() != null
					&& ! activity.audioService.getPlaylist().matches(activity.playlist)) {
				isCurrentPlaylist = false;
			}
			// The modes come from the stored preferences rather than from the loaded file, so the
			// user's choices survive a reload.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			// When the manager's slot holds nothing, the activity keeps its current list and no UI
			// changes are made.
			Playlist newPlaylist = Audio71429_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				// syncServicePlaylist can return without handing the list to the service when the
				// service holds a different list. The isCurrentPlaylist branch below sets the list
				// explicitly in that case.
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIndicators();
				// Only the loaded path saves here; the expansion request itself carries
				// SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				if (isCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updatePlaybackUi();
				// updatePlaybackUi does not start the ticker, so a paused service needs it
				// restarted here.
				if (activity.audioService != null
					&& activity.isPlaylistActive()
					&& activity.audioService.getState() == PlaybackState.Paused) {
					activity.startProgressUpdater();
				}
			}
		} else if ("com.lorsalin.freeonline12.Audio71429.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved copy was usable, so the list is rebuilt from the resource arrays.
			activity.expandPlaylist();
		} else if ("com.lorsalin.freeonline12.Audio71429.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (activity.audioService == null
				|| activity.audioService.getPlaylist() != null
					&& ! activity.audioService.getPlaylist().matches(activity.playlist)) {
				isCurrentPlaylist = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			Playlist newPlaylist = Audio71429_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIndicators();
				if (isCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// The spinner is hidden even when the manager's slot was empty.
			activity.hideExpandingProgress();
		} else if (! "com.lorsalin.freeonline12.Audio71429.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
			&& "com.lorsalin.freeonline12.Audio71429.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// Enum valueOf throws IllegalArgumentException for an unknown status name.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				// Only an expansion failure changes the UI; other error statuses are ignored.
				case ERROR_EXPANDING:
					activity.hideExpandingProgress();
					break;
					
				default:
					break;
				}
			}
		}
	}
}
