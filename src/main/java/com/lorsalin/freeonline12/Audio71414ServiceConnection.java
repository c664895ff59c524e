package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection listener used when the playback service is bound/unbound.
 * 
 */
final class Audio71414ServiceConnection implements ServiceConnection {
	/**
	 * Reference to parent activity.
	 */
	final Audio71414 audio;

	/**
	 * Create a new service connection listener.
	 */
	Audio71414ServiceConnection(Audio71414 audio) {
		this.audio = audio;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.ServiceConnection#onServiceConnected(android.content.ComponentName
	 * , android.os.IBinder)
	 */
	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder service) {
		// Cast the IBinder and get the AudioService instance
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		// The flag is set and the seek bar updated before the playlist checks below.
		audio.serviceBound = true;
		audio.updateSeekBar();
		if (audio.audioService.getState() == PlaybackState.Paused) {
			Audio71414.startBlinking(audio);
		}
		if (null != audio.playlist && null != audio.audioService) {
			Playlist playlist = audio.audioService.getPlaylist();
			// A missing or empty service playlist counts as none, and this activity's playlist is
			// handed to the service instead.
			if (null != playlist && playlist.size() != 0) {
				// The service's playlist is adopted only when it matches. Otherwise the
				// two lists stay as they are and nothing is pushed.
				if (audio.playlist.matches(playlist)) {
					// Use the service's playlist
					audio.playlist = playlist;
					// After adopting, the service refreshes the list and takes this activity's
					// playlist mode.
					audio.audioService.refreshPlaylist();
					audio.audioService
							.setPlayOrder(audio.getShuffleMode());
					// Attach playlist to list view adapter
					final PlaylistAdapter listAdapter = (PlaylistAdapter) audio
							.getListAdapter();
					// The adapter is pointed at the adopted playlist, and this is skipped if no
					// adapter is set yet.
					if (null != listAdapter) {
						listAdapter.setPlaylist(playlist);
					} // if
				}
			} else {
				// Service has no playlist; hand it ours
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refreshPlaylist();
				audio.audioService
						.setPlayOrder(audio.getShuffleMode());
			}
			// Handle pending playlist sync
			if (audio.needsPlaylistSync) {
				// A pending sync refreshes the list before the seek bar.
				Audio71414.refreshList(audio, audio.getListView());
				audio.updateSeekBar();
			}
		}
		// The play and pause buttons follow the service on every connect, even with no playlist.
		Audio71414.showPlaying(audio, audio.audioService.isPlaying());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.ServiceConnection#onServiceDisconnected(android.content
	 * .ComponentName)
	 */
	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Only the flag is cleared. audioService keeps its last reference.
		audio.serviceBound = false;
	}

}
