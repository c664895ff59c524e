/*
 * Installs the playlist manager's current playlist into the activity when it reports one loaded or
 * expanded, and asks for expansion when loading fails. LOADED and EXPANDED run the same sequence:
 * decide the service hand-over against the old activePlaylist, replace it, apply the stored repeat
 * mode and play order, merge, bind to the list view, refresh both indicators and, if chosen, push
 * the list to the service. LOADED also saves the list and resyncs the seek bar and ticker.
 * EXPANDED instead hides the progress spinner, as does an ERROR broadcast with status
 * ERROR_EXPANDING.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes playlist manager broadcasts to the activity: loaded and expanded playlists become
 * activePlaylist, and a playlist that failed to load is expanded instead.
 */
public class Audio71418$PlaylistManagerReceiver extends BroadcastReceiver {

	public void onReceive(Context context,
			Intent intent) {
		String action = intent.getAction();
		if ("com.lorsalin.freeonline12.Audio71418.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			boolean handOver = false;
			// Computed before activePlaylist is replaced: true when the service is bound and has
			// no playlist or one matching the old list, so the new list is handed over.
			boolean serviceTakesList = !(audio.audioService == null || audio.audioService
					.getPlaylist() != null && !audio.audioService.getPlaylist()
					.matches(audio.activePlaylist));
			if (serviceTakesList)
				handOver = true;
			// Stored modes override whatever the loaded playlist carried.
			com.lorsalin.freeonline12.RepeatMode repeatmode = audio
					.getRepeatMode();
			com.lorsalin.freeonline12.PlayOrder playorder = audio.getPlayOrder();
			// A null current playlist leaves activePlaylist, the list view and the service
			// untouched.
			com.lorsalin.freeonline12.Playlist playlist = com.lorsalin.freeonline12.Audio71418_PlaylistManager
					.getCurrentPlaylist();
			if (playlist != null) {
				audio.activePlaylist = playlist;
				// The modes are applied before merging and binding, so the list that the view and
				// the service receive already carries them.
				audio.activePlaylist.setRepeatMode(repeatmode);
				audio.activePlaylist.setPlayOrder(playorder);
				audio.mergePlaylist(audio.activePlaylist);
				audio.bindPlaylistToList(audio.getListView());
				audio.updateShuffleIndicator(audio.getPlayOrder());
				audio.updateRepeatIndicator(audio.getRepeatMode());
				// The merged playlist is written back to its file.
				audio.savePlaylist();
				if (handOver) {
					// handOver is true only when audioService was non-null at the check, so this
					// call relies on the service staying bound through the steps above.
					audio.audioService
							.setPlaylist(audio.activePlaylist);
					audio.audioService.refreshPlaylist();
				}
				audio.refreshSeekBar();
				// The ticker restarts only for a paused service on this playlist, mirroring the
				// Paused branch of the audio service receiver.
				if (audio.audioService != null
						&& audio.isPlayingThisPlaylist()
						&& audio.audioService.getState() == com.lorsalin.freeonline12.PlaybackState.Paused)
					audio.startProgressTicker();
			}
		} else if ("com.lorsalin.freeonline12.Audio71418.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Nothing loaded from file, so the playlist is rebuilt from resources.
			audio.expandPlaylist();
		} else if ("com.lorsalin.freeonline12.Audio71418.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Same steps as the loaded case, minus saving, the seek bar refresh and the ticker
			// restart.
			boolean handOver = false;
			boolean serviceTakesList = !(audio.audioService == null || audio.audioService
					.getPlaylist() != null && !audio.audioService.getPlaylist()
					.matches(audio.activePlaylist));
			if (serviceTakesList)
				handOver = true;
			com.lorsalin.freeonline12.RepeatMode repeatmode = audio
					.getRepeatMode();
			com.lorsalin.freeonline12.PlayOrder playorder = audio.getPlayOrder();
			com.lorsalin.freeonline12.Playlist playlist = com.lorsalin.freeonline12.Audio71418_PlaylistManager
					.getCurrentPlaylist();
			if (playlist != null) {
				audio.activePlaylist = playlist;
				audio.activePlaylist.setRepeatMode(repeatmode);
				audio.activePlaylist.setPlayOrder(playorder);
				audio.mergePlaylist(audio.activePlaylist);
				audio.bindPlaylistToList(audio.getListView());
				audio.updateShuffleIndicator(audio.getPlayOrder());
				audio.updateRepeatIndicator(audio.getRepeatMode());
				if (handOver) {
					audio.audioService
							.setPlaylist(audio.activePlaylist);
					audio.audioService.refreshPlaylist();
				}
			}
			// The spinner is cleared even when no playlist arrived.
			audio.hideProgressAction();
		} else if (!"com.lorsalin.freeonline12.Audio71418.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.lorsalin.freeonline12.Audio71418.PlaylistManager.broadcast.ERROR"
						.equals(action)) {
			java.lang.String status = intent
					.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
			// A missing status is ignored; an unknown status name makes valueOf throw.
			if (status != null) {
				PlaylistStatus playlistStatus = com.lorsalin.freeonline12.PlaylistStatus
						.valueOf(status);
				switch (playlistStatus) {
				default:
					break;

				case ERROR_EXPANDING:
					audio.hideProgressAction();
					break;
				}
			}
		}
	}

	 final Audio71418 audio;

	public Audio71418$PlaylistManagerReceiver(Audio71418 theaudio) {
		super();
		audio = theaudio;
	}
}
