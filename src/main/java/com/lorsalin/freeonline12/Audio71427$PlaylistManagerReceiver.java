/*
 * Reacts to Audio71427_PlaylistManager broadcasts for one Audio71427 screen. A loaded or expanded
 * playlist is taken from the manager's static current playlist, given the stored repeat and play
 * modes, synced with AudioService and shown in the list. A missing saved list starts an expansion
 * from resources, and an expansion error hides the refresh progress. Within each branch the order
 * matters: whether the service held the old list is decided before activity.playlist is replaced.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * This BroadcastReceiver listens for status info about a PlaylistManager.
 */
public class Audio71427$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Set once by the constructor. The handlers assign activity.playlist directly and call the
	 * activity's package-private helpers.
	 */
	final Audio71427 activity;

	public Audio71427$PlaylistManagerReceiver(
			Audio71427 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.lorsalin.freeonline12.Audio71427.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Hand the new list to the service only if it is playing the current one:
			boolean isServicePlaylist = true;
			// Computed before activity.playlist is replaced, so it compares the service's list
			// with the previous local one. A service with no list counts as holding it; no service
			// at all does not.
			if (activity.audioService == null
					|| (activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist))) {
				isServicePlaylist = false;
			}
			// Modes are read from preferences before the swap and applied to the loaded list, so
			// stored settings override whatever the loaded playlist carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			// The list arrives through the manager's static field, not the intent. A null means
			// nothing was published, and the whole update is skipped.
			Playlist playlist = Audio71427_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				// The sync runs before the adapter update, so the list is drawn with the service's
				// current track already copied into the new playlist.
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIndicators();
				// Written back so the applied modes and the synced current track are saved.
				activity.savePlaylist();
				if (isServicePlaylist) {
					// Reached only when audioService was non-null at the check above. The list
					// goes to the service again, after the save, so it holds the saved state.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				// Enable or disable the controls depending on whether the
				// playlist is playing:
				activity.updatePlaybackControls();
				// The progress display is paused to match a paused player.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					activity.pauseProgressDisplay();
				}
			}
		} else if ("com.lorsalin.freeonline12.Audio71427.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved list, the playlist is rebuilt from the resource arrays.
			activity.expandPlaylist();
		} else if ("com.lorsalin.freeonline12.Audio71427.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same order as for PLAYLIST_LOADED. There is no save here because expandPlaylist
			// asked the manager to save after expanding.
			boolean isServicePlaylist = true;
			if (activity.audioService == null
					|| (activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist))) {
				isServicePlaylist = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			// If nothing was published, the list keeps its old contents, but progress is still
			// hidden below.
			Playlist playlist = Audio71427_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIndicators();
				if (isServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// Progress is hidden even when no playlist was published.
			activity.hideProgressAction();
		} else if ("com.lorsalin.freeonline12.Audio71427.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do.
		} else if ("com.lorsalin.freeonline12.Audio71427.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString =
					intent.getStringExtra(
							"com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
			// With no STATUS extra the error is ignored, and any refresh progress stays visible.
			if (statusString != null) {
				// STATUS must name a PlaylistStatus constant; only ERROR_EXPANDING changes the UI.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideProgressAction();
						break;
					default:
						break;
				}
			}
		}
	}
}
