/*
 * Reacts to results from the playlist manager service. A loaded or expanded playlist replaces the
 * activity's list, takes the user's saved shuffle and repeat modes, and is pushed to the bound
 * audio service. A failed load falls back to expanding the playlist from the resource arrays. All
 * state is read and written through the activity reference, and actions not tested below are
 * ignored.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71401$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio71401 activity;
	
	public Audio71401$PlaylistManagerReceiver(Audio71401 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.lorsalin.freeonline12.Audio71401.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided before activity.playlist is replaced: the service is resynced only if it has
			// no playlist or its playlist matches the one this activity showed until now.
			boolean syncServiceAndList = false;
			if ((activity.audioService != null) && (activity.audioService.getPlaylist() == null)) {
				syncServiceAndList = true;
			}
			else if ((activity.audioService != null) && (activity.audioService.getPlaylist() != null) && activity.audioService.getPlaylist().matches(activity.playlist)) {
				syncServiceAndList = true;
			}
			// The modes come from preferences, so a saved choice overrides whatever modes the
			// manager's playlist carries.
			RepeatMode repeatMode = activity.getRepeatMode();
    		PlayOrder shuffleMode = activity.getPlaylistMode();
    		Playlist listFromManager = Audio71401_PlaylistManager.getCurrentPlaylist();
    		if (listFromManager != null) {
    			activity.playlist = listFromManager;
    			activity.playlist.setRepeatMode(repeatMode);
    			activity.playlist.setPlayOrder(shuffleMode);
    			activity.syncServicePlaylist(activity.playlist);
				activity.bindListView(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only the loaded branch saves here; the expanded branch does not, because
				// expandPlaylist already passes SAVE_AFTER_EXPANDING to the manager.
				activity.savePlaylist();
				if (syncServiceAndList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updateSeekBar();
				// A paused track of this playlist gets its blinking indicator back after the list
				// is rebuilt.
				if ((activity.audioService != null) && activity.isPlayingPlaylist() && (activity.audioService.getState() == PlaybackState.Paused)) {
					if (activity.progressIndicator != null) {
						activity.progressIndicator.start();
					}
				}
    		}
		}
		else if ("com.lorsalin.freeonline12.Audio71401.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no usable saved playlist, the list is built again from the resource arrays.
			activity.expandPlaylist();
		}
		else if ("com.lorsalin.freeonline12.Audio71401.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean syncServiceAndList = false;
			if ((activity.audioService != null) && (activity.audioService.getPlaylist() == null)) {
				syncServiceAndList = true;
			}
			else if ((activity.audioService != null) && (activity.audioService.getPlaylist() != null) && activity.audioService.getPlaylist().matches(activity.playlist)) {
				syncServiceAndList = true;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
    		PlayOrder shuffleMode = activity.getPlaylistMode();
    		Playlist listFromManager = Audio71401_PlaylistManager.getCurrentPlaylist();
    		if (listFromManager != null) {
    			activity.playlist = listFromManager;
    			activity.playlist.setRepeatMode(repeatMode);
    			activity.playlist.setPlayOrder(shuffleMode);
    			activity.syncServicePlaylist(activity.playlist);
				activity.bindListView(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (syncServiceAndList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
    		}
			// Runs even when the manager returned no playlist, so the refresh spinner is removed
			// whether or not a list came back.
			activity.hideRefreshProgress();
		}
		else if ("com.lorsalin.freeonline12.Audio71401.PlaylistManager.broadcast.ERROR".equals(action)) {
			String errorStatusStr = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
        	if (errorStatusStr != null) {
    			// valueOf throws for a name that is not a PlaylistStatus constant; only
    			// ERROR_EXPANDING has an effect, and that effect is removing the refresh spinner.
    			PlaylistStatus status = PlaylistStatus.valueOf(errorStatusStr);
        		switch (status) {
	        		case ERROR_EXPANDING:
	        			activity.hideRefreshProgress();
	        			break;
        		}
        	}
		}
	}

}
