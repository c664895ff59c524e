/*
 * Connects Audio71427 to the playback service. On connect it stores the service and marks it
 * bound. It refreshes the controls and pauses the progress display if playback is paused. It then
 * reconciles the two playlists, and finally syncs the play/pause buttons to isPlaying. A non-empty
 * service playlist that does not match leaves both playlists unchanged. Disconnect clears only the
 * bound flag and keeps the service reference.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection11 implements ServiceConnection {
	final Audio71427 activity;

	PlayerServiceConnection11(Audio71427 audio) {
		this.activity = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		activity.serviceBound = true;
		activity.updatePlaybackControls();
		if (activity.audioService.getState()
				== PlaybackState.Paused) {
			activity.pauseProgressDisplay();
		}

		if (activity.playlist != null && activity.audioService != null) {
			Playlist playlist = activity.audioService.getPlaylist();
			// A non-empty service playlist that matches replaces the activity's own playlist. An
			// empty or absent one is overwritten by the activity's playlist instead.
			if (playlist != null && playlist.size() != 0) {
				if (activity.playlist.matches(playlist)) {
					activity.playlist = playlist;
					// After the activity takes the service's playlist, the service is refreshed
					// and given the activity's play order. The adapter is then pointed at that
					// same playlist object.
					activity.audioService.refreshPlaylist();
					activity.audioService.setPlayOrder(
							activity.getPlaylistMode());
					PlaylistAdapter adapter =
							(PlaylistAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(playlist);
					}
				}
			} else {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refreshPlaylist();
				activity.audioService.setPlayOrder(
						activity.getPlaylistMode());
			}

			// needsPlaylistSync triggers a rebuild of the list adapter and the controls after
			// reconciliation.
			if (activity.needsPlaylistSync) {
				activity.updateListAdapter(activity.getListView());
				activity.updatePlaybackControls();
			}
		}

		activity.updatePlayPauseButtons(activity.audioService.isPlaying());
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
}
