/*
 * Applies the playlist manager's results to the activity and, when needed, to the audio service.
 * PLAYLIST_LOADED and PLAYLIST_EXPANDED both take the manager's current playlist, stamp it with
 * the activity's stored repeat mode and play order, pass it to syncServicePlaylist and rebuild the
 * list and indicators; only the loaded path also saves it and refreshes the controls.
 * PLAYLIST_NOT_LOADED triggers expandPlaylist, whose spinner is hidden on PLAYLIST_EXPANDED or on
 * an ERROR carrying ERROR_EXPANDING.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This BroadcastReceiver receives broadcast messages from the Playlist Manager
 * while the activity is started.
 */
public class Audio71440$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio71440 activity;

	public Audio71440$PlaylistManagerReceiver(Audio71440 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.lorsalin.freeonline12.Audio71440.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// swapped is worked out before activity.playlist is replaced, so it compares the
			// service with the old playlist: true when the service has no playlist or holds a
			// match for the one being superseded. It stays false with no service, which keeps the
			// audioService calls below from running on null.
			boolean swapped = false;
			if (activity.audioService != null) {
				Playlist currentPlaylist = activity.audioService.getPlaylist();
				if (currentPlaylist == null) {
					swapped = true;
				} else {
					swapped = currentPlaylist.matches(activity.playlist);
				}
			}

			// The loaded playlist takes its modes from the activity's stored settings, read before
			// activity.playlist changes.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlayOrder();

			Playlist playlist = Audio71440_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				// activity.playlist already refers to the new list here, so syncServicePlaylist
				// gets the same object it compares the service's list against.
				activity.syncServicePlaylist(activity.playlist);

				activity.updateListAdapter(activity.getListView());
				activity.updatePlayOrderIndicator(activity.getPlayOrder());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// Saving republishes this playlist to the manager and writes it under the same
				// JSON name used for loading.
				activity.savePlaylist();

				if (swapped) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				activity.updateControls();

				// When the service is paused on this playlist, the ticker is stopped once the
				// controls have been refreshed.
				if (activity.audioService != null && activity.isPlayingTrack()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressTicker != null) {
							activity.progressTicker.stop();
						}
					}
				}
			}
		} else if ("com.lorsalin.freeonline12.Audio71440.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.lorsalin.freeonline12.Audio71440.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.lorsalin.freeonline12.Audio71440.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean swapped = false;
			if (activity.audioService != null) {
				Playlist currentPlaylist = activity.audioService.getPlaylist();
				if (currentPlaylist == null) {
					swapped = true;
				} else {
					swapped = currentPlaylist.matches(activity.playlist);
				}
			}

			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlayOrder();

			Playlist playlist = Audio71440_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.syncServicePlaylist(activity.playlist);

				activity.updateListAdapter(activity.getListView());
				activity.updatePlayOrderIndicator(activity.getPlayOrder());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (swapped) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}

			// The spinner is hidden even when the manager has no current playlist to apply.
			activity.hideRefreshProgress();
		} else if ("com.lorsalin.freeonline12.Audio71440.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				PlaylistStatus status;
				try {
					status = PlaylistStatus.valueOf(statusName);
				} catch (IllegalArgumentException e) {
					return;
				}
				// Only ERROR_EXPANDING has an effect; a missing or unknown status name, or any
				// other status, leaves the screen as it is.
				switch(status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
				}
			}
		}

	}
}
