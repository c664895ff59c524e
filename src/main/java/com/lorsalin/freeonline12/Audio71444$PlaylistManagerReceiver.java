/*
 * Reacts to Audio71444_PlaylistManager broadcasts by installing the playlist the manager has
 * loaded or expanded into the owning activity. For a loaded or expanded playlist it reads the
 * saved repeat and shuffle modes and adopts the manager's current playlist. It then hands that
 * playlist to the audio service, redraws the list and the mode icons, and re-installs it in the
 * service when the service was on this playlist; a load also saves the playlist back. A failed
 * load starts an expansion, whose result returns here as PLAYLIST_EXPANDED, and an expansion error
 * hides the refresh spinner.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listener for broadcasts from the PlaylistManager.
 */
public class Audio71444$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio71444 activity;

	public Audio71444$PlaylistManagerReceiver(
			Audio71444 activity) {
		super();
		this.activity = activity;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 *      android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Stays true only while a service exists and has either no playlist or one matching the
		// activity's playlist. So when it is still true below, audioService is non-null.
		boolean wasPlaylistActive = true;

		if ("com.lorsalin.freeonline12.Audio71444.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			if (this.activity.audioService == null
					|| (this.activity.audioService.getPlaylist() != null
							&& !this.activity.audioService.getPlaylist().matches(this.activity.playlist))) {
				wasPlaylistActive = false;
			}

			// The modes are read from preferences before the playlist is replaced, and are then
			// set on the incoming playlist.
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playOrder = this.activity.getShuffleMode();

			Playlist playlist = Audio71444_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);
				// The playlist is synced with the service before the list is redrawn, so the rows
				// see the current index and state that the sync copies across.
				this.activity.syncWithAudioService(this.activity.playlist);
				this.activity.refreshList(this.activity.getListView());
				this.activity.updateModeIndicators();
				this.activity.savePlaylist();

				if (wasPlaylistActive) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refreshPlaylist();
				}
				this.activity.updateSeekBar();

				// After a reload while this playlist is paused, the blinking ticker is stopped and
				// the elapsed time is left visible.
				if ((this.activity.audioService != null)
						&& (this.activity.isPlaylistActive())
						&& (this.activity.audioService
								.getState() == PlaybackState.Paused)) {
					this.activity.stopProgressTicker();
				}
			}
		} else if ("com.lorsalin.freeonline12.Audio71444.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing usable was loaded, so the playlist is rebuilt from resources. The answer
			// comes back here as PLAYLIST_EXPANDED or ERROR.
			this.activity.expandPlaylist();

		} else if ("com.lorsalin.freeonline12.Audio71444.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (this.activity.audioService == null
					|| (this.activity.audioService.getPlaylist() != null
							&& !this.activity.audioService.getPlaylist().matches(this.activity.playlist))) {
				wasPlaylistActive = false;
			}

			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playOrder = this.activity.getShuffleMode();

			Playlist playlist = Audio71444_PlaylistManager.getCurrentPlaylist();

			if (playlist != null) {
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);
				this.activity.syncWithAudioService(this.activity.playlist);
				this.activity.refreshList(this.activity.getListView());
				this.activity.updateModeIndicators();

				if (wasPlaylistActive) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refreshPlaylist();
				}
			}
			// The spinner started by expandPlaylist is hidden even when the manager returned no
			// playlist.
			this.activity.hideRefreshProgress();
		} else if ("com.lorsalin.freeonline12.Audio71444.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Ignore.
		} else if ("com.lorsalin.freeonline12.Audio71444.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Check to see what the status was
			final String statusText = intent
					.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// The STATUS extra must name a PlaylistStatus constant for valueOf. Only
				// ERROR_EXPANDING changes the screen.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status) {
				case ERROR_EXPANDING:
					this.activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
