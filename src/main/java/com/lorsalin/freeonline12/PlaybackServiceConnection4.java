package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the bound playback service and reconciles its playlist with the activity's.
 */
final class PlaybackServiceConnection4 implements ServiceConnection {
	final Audio71381 activity;

	PlaybackServiceConnection4(Audio71381 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// Cast to ServiceBinder and get service object
		activity.audioService = (AudioService) ((ServiceBinder) binder)
				.getService();
		activity.serviceBound = true;

		activity.refreshSeekBar();

		// Refresh the UI
		// The paused state needs its own handling after the general refresh.
		if (activity.audioService.getState() == PlaybackState.Paused) {
			activity.progressTicker.start();
		}

		if (activity.playlist != null && activity.audioService != null) {
			Playlist playlist = activity.audioService.getPlaylist();

			// A missing or empty service playlist is replaced by the activity's, which keeps its
			// play order.
			if (playlist == null || playlist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refreshPlaylist();
				activity.audioService.setPlayOrder(activity.getPlaylistMode());
			} else {
				// Check if the service holds this playlist
				if (activity.playlist.matches(playlist)) {
					// When both playlists have items and match, the service's playlist wins; the
					// activity and adapter adopt it.
					activity.playlist = playlist;

					activity.audioService.refreshPlaylist();
					activity.audioService.setPlayOrder(activity.getPlaylistMode());


					// Update list data
					PlaylistAdapter adapter = (PlaylistAdapter) activity
							.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(playlist);
					}
				}
			}


			// The list and the seek bar are brought up to date only while playlistSyncPending is set.
			if (activity.playlistSyncPending) {
				activity.updateListAdapter(activity.getListView());
				activity.refreshSeekBar();
			}
		}

		activity.updatePlayPauseButtons(activity.audioService.isPlaying());
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		activity.serviceBound = false;
	}
}
