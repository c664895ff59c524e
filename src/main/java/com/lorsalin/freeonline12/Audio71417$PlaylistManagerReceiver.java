/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist is taken
 * from the manager's static slot and given the stored repeat and shuffle modes. It is then handed
 * to the audio service, shown in the list and reflected in the indicators. A missing saved
 * playlist triggers expansion, and an expansion error hides the progress spinner. Whether the
 * service is switched to the new playlist is decided before activity.playlist is replaced, by
 * comparing the service's playlist with the old one.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 
 * A {@link BroadcastReceiver} to receive the status of requests sent to 
 * or received from the playlist manager
 */
public class Audio71417$PlaylistManagerReceiver extends BroadcastReceiver {

	/**
	 * Created in Audio71417.onStart and unregistered in onStop.
	 */
	final Audio71417 activity;

	public Audio71417$PlaylistManagerReceiver(Audio71417 activity) {
		super();
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();

		if ("com.lorsalin.freeonline12.Audio71417.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
			// Computed before activity.playlist is replaced. It is true when the service has no
			// playlist or holds the old one, and never true without a service.
			boolean playlistSynced;
			// Example: if the service holds some other playlist, matches fails, playlistSynced
			// stays false and syncServicePlaylist below also leaves the service alone unless that
			// playlist matches the new one.
			AudioService audioService = activity.audioService;
			if (audioService != null && (audioService.getPlaylist() == null ||
					  (audioService.getPlaylist() != null &&
					  audioService.getPlaylist().matches(
					          activity.playlist)))) {
				playlistSynced = true;
			} else {
				playlistSynced = false;
			}
			// The stored modes override whatever the loaded playlist carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			// The result is read from the manager's static slot, not from the intent.
			Playlist playlist = Audio71417_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				// The manager's playlist object becomes the activity's own, so the mode setters
				// below and later toggles write to it directly.
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				// Maps the service's current track and state onto the new playlist and hands it
				// over. It does nothing when the service holds an unrelated playlist.
				activity.syncServicePlaylist(activity.playlist);
				// refreshList also restores the saved scroll position, and starts track 0 if
				// refreshOnConnect is set.
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only the loaded path saves here. The expanded path relies on the
				// SAVE_AFTER_EXPANDING extra sent with the expand request.
				activity.savePlaylist();
				if (playlistSynced) {
					// playlistSynced implies audioService was non-null above.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				// Runs after the service may have taken the new playlist, so the seek bar is
				// enabled only if the two now match.
				activity.updateSeekBar();
				if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
					// A paused track restarts the ticker here, because updateSeekBar never starts
					// it.
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressTicker != null) {
							activity.progressTicker.start();
						}
					}
				}
			}
		} else if ("com.lorsalin.freeonline12.Audio71417.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
			// With no saved playlist, the activity falls back to expanding from resources.
			activity.expandPlaylist();
		} else if ("com.lorsalin.freeonline12.Audio71417.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
			// Same sync check as the loaded branch, taken before activity.playlist is replaced.
			boolean playlistSynced;
			AudioService audioService = activity.audioService;
			if (audioService != null && (audioService.getPlaylist() == null ||
					  (audioService.getPlaylist() != null &&
					  audioService.getPlaylist().matches(
					          activity.playlist)))) {
				playlistSynced = true;
			} else {
				playlistSynced = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			Playlist playlist = Audio71417_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (playlistSynced) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}

			// Progress is hidden even when the manager returned no playlist.
			activity.hideProgress();
		} else if ("com.lorsalin.freeonline12.Audio71417.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
		} else if ("com.lorsalin.freeonline12.Audio71417.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
			// A broadcast without a status extra is ignored.
			String statusString = intent.getStringExtra(
					"com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// An unknown status name makes valueOf throw.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				// Only ERROR_EXPANDING hides the progress. Other errors leave it showing.
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}


}
