/*
 * Applies Audio71390_PlaylistManager results to the activity. A loaded or expanded playlist is
 * taken from the manager's static current playlist, given the saved shuffle and repeat modes,
 * synced with AudioService and shown. A failed load turns into an expansion request. The end of an
 * expansion, successful or not, hides the refresh spinner.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71390$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio71390 activity;
	
	public Audio71390$PlaylistManagerReceiver(Audio71390 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Playlist playlist;
		boolean calledFromService;
		if ("com.lorsalin.freeonline12.Audio71390.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced. It is true when the service has no
			// list or still holds the activity's old one, and only then is the service moved onto
			// the new list below.
			calledFromService = ((activity.audioService != null) && 
				((activity.audioService.getPlaylist() == null) ||
					activity.audioService.getPlaylist().matches(activity.playlist)));
			// The modes come from the activity's preferences, not from the incoming playlist, and
			// are applied to it before syncing.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			playlist = Audio71390_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncWithService(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only the LOADED path saves here; the expansion request already asks the manager
				// to save after expanding.
				activity.savePlaylist();
				if (calledFromService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.refreshPlaybackUi();
				// If the service is paused on this list, the ticker is started here, as the Paused
				// state broadcast would do.
				if ((activity.audioService != null) && activity.isPlayingPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.delayedTask != null) {
							activity.delayedTask.start();
						}
					}
				}
			}
		} else if ("com.lorsalin.freeonline12.Audio71390.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.lorsalin.freeonline12.Audio71390.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			calledFromService = ((activity.audioService != null) && 
				((activity.audioService.getPlaylist() == null) ||
					activity.audioService.getPlaylist().matches(activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			playlist = Audio71390_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncWithService(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (calledFromService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// Runs even when the manager has no playlist to hand back, so the spinner comes down
			// after every expansion broadcast.
			activity.hideRefreshProgress();
		} else if ("com.lorsalin.freeonline12.Audio71390.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do here.
		} else if ("com.lorsalin.freeonline12.Audio71390.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra(
				"com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
			if (status != null) {
				// An unknown status name makes valueOf throw; only ERROR_EXPANDING has an effect.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
