/*
 * Applies PlaylistManager results to the player activity. For a loaded or expanded playlist, it
 * takes the manager's shared current playlist and reapplies the stored repeat and shuffle modes.
 * It then merges the list with the service's, refreshes the list view and indicators, and pushes
 * the list to the service when the two were in step. A load also saves the list at once and
 * restarts the ticker if playback is paused. A failed load falls back to expanding from the
 * bundled resources, and an expansion error only hides the progress spinner.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71400$PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio71400 activity;

		public Audio71400$PlaylistManagerReceiver(Audio71400 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			Audio71400 a = activity;

			if ("com.lorsalin.freeonline12.Audio71400.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

				// Evaluated before a.playlist is replaced, so it compares the service's list with
				// the one shown until now; it is also true when the service has no playlist yet.
				boolean needResyncLocalWithAudioService =
						a.audioService != null && (a.audioService.getPlaylist() == null
								|| a.audioService.getPlaylist().matches(a.playlist));
				RepeatMode repeatMode = a.getRepeatMode();
				PlayOrder playOrder = a.getPlaylistMode();
				Playlist playlistLoaded = Audio71400_PlaylistManager.getCurrentPlaylist();
				if( playlistLoaded != null ) {
					a.playlist = playlistLoaded;
					// The loaded list carries its own modes; the preference values, read before
					// a.playlist was replaced, take precedence over them.
					a.playlist.setRepeatMode(repeatMode);
					a.playlist.setPlayOrder(playOrder);
					a.mergePlaylist(a.playlist);
					a.refreshListAdapter(a.getListView());
					a.updateShuffleIndicator(a.getPlaylistMode());
					a.updateRepeatIndicator(a.getRepeatMode());

					//	Save the newly loaded playlist right away
					a.savePlaylist();

					if( needResyncLocalWithAudioService ) {
						//	Update instance of AudioService
						a.audioService.setPlaylist(a.playlist);
						a.audioService.refreshPlaylist();
					}

					a.updatePlayerControls();

					if( a.audioService != null ) {
						if( a.isPlayingCurrentPlaylist() ) {
							PlaybackState playerState = a.audioService.getState();
							if( playerState == PlaybackState.Paused ) {
								if( a.progressUpdater != null ) {
									a.progressUpdater.start();
								}
							}
						}
					}
				}
			}
			else if ("com.lorsalin.freeonline12.Audio71400.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				a.expandPlaylist();
			}
			else if ("com.lorsalin.freeonline12.Audio71400.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean needResyncLocalWithAudioService =
						a.audioService != null && (a.audioService.getPlaylist() == null
								|| a.audioService.getPlaylist().matches(a.playlist));
				RepeatMode repeatMode = a.getRepeatMode();
				PlayOrder playOrder = a.getPlaylistMode();
				Playlist playlistExpanded = Audio71400_PlaylistManager.getCurrentPlaylist();
				if( playlistExpanded != null ) {
					a.playlist = playlistExpanded;
					a.playlist.setRepeatMode(repeatMode);
					a.playlist.setPlayOrder(playOrder);
					a.mergePlaylist(a.playlist);
					a.refreshListAdapter(a.getListView());
					a.updateShuffleIndicator(a.getPlaylistMode());
					a.updateRepeatIndicator(a.getRepeatMode());
					if( needResyncLocalWithAudioService ) {
						//	Update instance of AudioService
						a.audioService.setPlaylist(a.playlist);
						a.audioService.refreshPlaylist();
					}
				}

				// Runs whether or not a playlist came back, so the spinner started by
				// expandPlaylist stops in both cases.
				a.hideProgressIndicator();
			}
			else if ("com.lorsalin.freeonline12.Audio71400.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
				if( statusName != null ) {
					// valueOf throws on an unknown status name; the null check above skips a
					// missing extra.
					switch( PlaylistStatus.valueOf(statusName) ) {
						case ERROR_EXPANDING: {
							a.hideProgressIndicator();

							break;
						}
						default: {
							//	Do nothing
						}
					}
				}
			}
		}
	}
