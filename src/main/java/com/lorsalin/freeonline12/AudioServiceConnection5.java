/*
 * Receives the binding to the audio playback service and stores it on the activity with
 * serviceBound set. On connect, it refreshes the seek bar and starts the progress blink if
 * playback is paused. It then reconciles playlists: a non-empty service playlist is adopted only
 * when it matches the activity's own, otherwise the activity's playlist is handed to the service.
 * A pending playlist load then starts track 0. Disconnect only clears serviceBound, and
 * audioService keeps its last value.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {

	AudioServiceConnection5(Audio71445 activity) {
		this.activity = activity;
	}

	final Audio71445 activity;

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a ServiceBinder whose getService returns an AudioService, or this
		// cast throws ClassCastException.
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		activity.updateSeekBar();
		// The blink starts here only for the Paused state.
		if(activity.audioService.getState() == PlaybackState.Paused) {
			activity.startProgressBlink();
		}

		if(activity.playlist != null && activity.audioService != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			PlaylistAdapter adapter;
			if(servicePlaylist != null && servicePlaylist.size() != 0) {
				// Adopt the service's playlist when it matches the one shown here
				if(activity.playlist.matches(servicePlaylist)) {
					activity.playlist = servicePlaylist;
					activity.audioService.refreshPlaylist();
					activity.audioService.setPlayOrder(activity.getShuffleMode());
					adapter = (PlaylistAdapter)activity.getListAdapter();
					if(adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// Reached when the service has no playlist or an empty one: the activity's list
				// goes to the service, and the play order follows the activity's shuffle mode.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refreshPlaylist();
				activity.audioService.setPlayOrder(activity.getShuffleMode());
			}

			// The flag is cleared right after playTrack(0), so a pending load starts the first
			// track once.
			if(activity.needsPlaylistLoad) {
				activity.playTrack(0);
				activity.needsPlaylistLoad = false;
			}
		}

		// Runs whether or not the activity has a playlist.
		activity.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		activity.serviceBound = false;
	}
}
