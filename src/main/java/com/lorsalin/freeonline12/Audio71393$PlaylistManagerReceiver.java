/*
 * Receives the playlist manager's answers for one Audio71393 activity and applies them directly to
 * that activity's fields and views. A loaded or expanded list replaces activity.playlist and is
 * handed to the bound service. It is then shown in the list adapter, and only a loaded list is
 * written back through savePlaylist. A not-loaded answer starts an expansion instead, and an
 * expansion error takes down the refresh spinner. The receiver is registered in the activity's
 * onStart and unregistered in its onStop, so these updates only happen in between.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On load or expand, the stored repeat and shuffle modes override those in the new list before it
 * reaches the service and the adapter. isNowPlaying is computed before activity.playlist is
 * replaced, so it compares against the old list. A service with no playlist counts as playing this
 * one.
 */
public class Audio71393$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Every branch reads and writes package-private fields on this instance, such as playlist and
	 * audioService, rather than going through a separate interface.
	 */
	final Audio71393 activity;

	public Audio71393$PlaylistManagerReceiver(Audio71393 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action matches none of the branches, because each comparison calls equals on the
		// constant string, so such an intent is ignored.
		String action = intent.getAction();

		if ("com.lorsalin.freeonline12.Audio71393.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			boolean isNowPlaying = (activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist)));
			Playlist tempPlaylist = null;
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			// getCurrentPlaylist is a static handoff from the manager. A null result skips the
			// whole update, leaving the old playlist, adapter and service untouched.
			if ((tempPlaylist =
					Audio71393_PlaylistManager.getCurrentPlaylist())
					!= null) {
				activity.playlist = tempPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				// Update the playlist used by the audio service
				activity.syncServicePlaylist(activity.playlist);
				
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIcons();

				// Write the updated playlist
				activity.savePlaylist();

				if (isNowPlaying) {
					// Send the tracks to the service
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				// A track that was paused keeps blinking after the list is replaced.
				activity.updateSeekBar();
				// updateSeekBar posts the progress runnable only while playing, so a paused track
				// needs this separate blink timer to show that it is paused.
				if (activity.audioService != null &&
						activity.isPlayingPlaylist() &&
						activity.audioService.getState() ==
							PlaybackState.Paused) {
					activity.startTimeBlink();
				}
			}
		} else if ("com.lorsalin.freeonline12.Audio71393.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Expand the playlist
			activity.expandPlaylist();
		} else if ("com.lorsalin.freeonline12.Audio71393.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// An expanded list is not saved in this branch, because expandPlaylist already asked
			// the manager to save after expanding.
			boolean isNowPlaying = (activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist)));
			Playlist tempPlaylist = null;
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			if ((tempPlaylist =
					Audio71393_PlaylistManager.getCurrentPlaylist())
					!= null) {
				activity.playlist = tempPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				// Update the playlist used by the audio service
				activity.syncServicePlaylist(activity.playlist);
				
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIcons();

				if (isNowPlaying) {
					// Send the tracks to the service
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// Hidden even when the manager returned no playlist, so the spinner cannot stay up.
			activity.hideRefreshProgress();
		} else if ("com.lorsalin.freeonline12.Audio71393.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Nothing to do
		} else if ("com.lorsalin.freeonline12.Audio71393.PlaylistManager.broadcast.ERROR"
				.equals(action)) { 
			// The status extra key lacks the Audio71393 segment that the action names carry, so
			// the manager must send it under exactly this key.
			String status =
					intent.getStringExtra(
							"com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");

			// Process the status, if any
			if (status != null) {
				// An unknown status name makes valueOf throw.
				PlaylistStatus playlistStatus =
						PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					// Stop the refresh progress
					activity.hideRefreshProgress();
					break;
				default:
					// Do nothing
					break;
				}
			}
		}
	}
}
