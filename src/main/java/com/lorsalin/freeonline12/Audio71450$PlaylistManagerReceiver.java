/*
 * Applies the play list manager's results to one Audio71450 activity. A loaded or expanded list
 * replaces the activity's list and takes the repeat and shuffle modes from the saved preferences.
 * It is then merged into the audio service and redrawn. A failed load falls back to expanding the
 * list from the resource arrays, and both the end of an expansion and an expansion error hide the
 * Refresh spinner.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71450$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio71450 activity;
	public Audio71450$PlaylistManagerReceiver (Audio71450 audio71450List) {
		activity = audio71450List;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // serviceHasThis is computed before activity.playlist is replaced, because afterwards the
        // comparison would run against the new list rather than the one the service was given.
        if ("com.lorsalin.freeonline12.Audio71450.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Whether the service has no play list or is playing this activity's play list.
			boolean serviceHasThis = 
					activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || 
					activity.audioService.getPlaylist().matches(activity.playlist));

			// The modes come from the preferences, not from the loaded list, so a stored list
			// never overrides the user's current shuffle and repeat choice.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();

    		// The manager hands the list over through a static slot; null leaves the activity's
    		// current list and views untouched.
    		Playlist loaded = Audio71450_PlaylistManager.getCurrentPlaylist();
    		if (loaded != null) {
    			activity.playlist = loaded;
    			activity.playlist.setRepeatMode(repeatMode);
    			activity.playlist.setPlayOrder(playlistMode);
				Audio71450.mergeServicePlaylist(activity, activity.playlist);
				Audio71450.updateListOf(activity, activity.getListView());
				Audio71450.updateModeIndicators(activity);
				
				// Saving right after a load writes the list back with the modes just applied to
				// it.
				activity.savePlaylist();
				// The service is switched to the new object only when it had no list or was
				// holding this activity's list; a service playing a different list keeps it.
				if (serviceHasThis) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				Audio71450.isControlsRefreshEnabled();
				activity.updateSeekBar();
				Audio71450.isPositionLoggingEnabled();
				// A paused service gets its blinking time label back here, because updateSeekBar
				// does not start the blinking.
				if (activity.audioService != null &&
						activity.isPlayingThisPlaylist() &&
						activity.audioService.getState() == PlaybackState.Paused) {
					Audio71450.startProgressBlinking(activity);
				}
				Audio71450.isCacheUpdateEnabled();
			}
		} else if ("com.lorsalin.freeonline12.Audio71450.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved list could be used, so expandPlaylist rebuilds it from the resource arrays
			// through the manager's EXPAND action and shows the Refresh spinner.
			activity.expandPlaylist();
		} else if ("com.lorsalin.freeonline12.Audio71450.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Whether the service has no play list or is playing this activity's play list.
			boolean serviceHasThis = 
					activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || 
					activity.audioService.getPlaylist().matches(activity.playlist));

			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();

    		Playlist expanded = Audio71450_PlaylistManager.getCurrentPlaylist();
    		if (expanded != null) {
    			activity.playlist = expanded;
    			activity.playlist.setRepeatMode(repeatMode);
    			activity.playlist.setPlayOrder(playlistMode);
				// Unlike the load branch, the expanded list is not saved here; expandPlaylist
				// already asks the manager to save after expanding.
				Audio71450.mergeServicePlaylist(activity, activity.playlist);
				Audio71450.updateListOf(activity, activity.getListView());
				Audio71450.updateModeIndicators(activity);
				
				if (serviceHasThis) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				Audio71450.isCacheUpdateEnabled();
			}
    		// Runs even when no list was handed over, so the spinner started by expandPlaylist
    		// does not stay on.
    		activity.hideRefreshProgress();
		} else if ("com.lorsalin.freeonline12.Audio71450.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to update.
		} else if ("com.lorsalin.freeonline12.Audio71450.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String errorMessage = 
					intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
			if (errorMessage != null) {
				// valueOf throws IllegalArgumentException for a status name that is not a
				// PlaylistStatus constant; only ERROR_EXPANDING changes the view.
				PlaylistStatus status = PlaylistStatus.valueOf(errorMessage);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
    }
}
