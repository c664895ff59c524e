/*
 * Connects an Audio71383 screen to a bound AudioService. On connect it stores the service, sets
 * the bound flag and reconciles playlists: it gives the service the screen's list when the service
 * has none, and takes the service's copy when the two match. It then brings the seek bar and the
 * play and pause buttons in line with the service. On disconnect only the bound flag is reset.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection8 implements ServiceConnection {
	
	final Audio71383 audio;
	
	AudioServiceConnection8(Audio71383 audio) {
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.serviceBound = true;
		audio.refreshSeekBar();
		// The current time starts blinking when the service reports Paused.
		if (audio.audioService.getState() == PlaybackState.Paused)
			audio.progressTicker.start();
		if (audio.playlist != null && audio.audioService != null) {
			Playlist playlist = audio.audioService.getPlaylist();
			// A null or empty service playlist is filled from the screen's list; if both are
			// non-empty but do not match, neither side is changed.
			if (playlist == null || playlist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refreshPlaylist();
				audio.audioService.setPlayOrder(audio.getPlaylistMode());
			}else  if (audio.playlist.matches(playlist)) {
				// Taking the service's instance puts the screen and its adapter on the same object
				// the service plays from.
				audio.playlist = playlist;
				audio.audioService.refreshPlaylist();
				audio.audioService.setPlayOrder(audio.getPlaylistMode());
				PlaylistAdapter listAdapter = (PlaylistAdapter) audio.getListAdapter();
				if (listAdapter != null)
					listAdapter.setPlaylist(playlist);
			} 
			
			// When a sync is pending, the list and seek bar are refreshed again after the playlist
			// swap above.
			if (audio.playlistSyncPending) {
				audio.updateListAdapter(audio.getListView());
				audio.refreshSeekBar();
			} 
		}
		// The play and pause buttons follow the service even when there is no playlist.
		audio.updatePlayPauseButtons(audio.audioService.isPlaying());
	}

	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
	}

}
