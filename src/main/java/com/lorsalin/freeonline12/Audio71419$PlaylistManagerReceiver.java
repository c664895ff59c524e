/*
 * Applies the playlist manager's results to the screen. A loaded or expanded playlist replaces the
 * screen's playlist, takes the repeat and shuffle modes currently stored, is synced into the
 * service and redrawn. A failed load starts an expansion, and an expansion error only stops the
 * refresh spinner.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71419$PlaylistManagerReceiver  extends BroadcastReceiver  {

	final Audio71419 activity;

	public Audio71419$PlaylistManagerReceiver(Audio71419 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	if ("com.lorsalin.freeonline12.Audio71419.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    		boolean syncTracks = true;
    		// Decided before the playlist is replaced. Tracks are pushed to the service only when
    		// it exists and holds either no playlist or one isSame as the screen's old playlist;
    		// && binds tighter than || here.
    		if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSame(activity.playlist)) {
    			syncTracks = false;
    		}
    		// Once playlist loads need to update the action bar playback indicators.
    		final RepeatMode currentRepeatMode = activity.getRepeatMode();
    		final PlayOrder currentShuffleMode = activity.getShuffleMode();
    		final Playlist loaded = Audio71419_PlaylistManager.getCurrentPlaylist();
    		if (loaded != null) {
    			activity.playlist = loaded;
    			activity.playlist.setRepeatMode(currentRepeatMode);
    			activity.playlist.setPlayOrder(currentShuffleMode);
    			activity.syncPlaylist(activity.playlist);
    			activity.refreshList(activity.getListView());
    	    	activity.updateIndicators();
    			// Only the loaded path saves. The expanded path relies on the SAVE_AFTER_EXPANDING
    			// extra that expandPlaylist sends instead.
    			activity.savePlaylist();
    			if (syncTracks) {
    				// A true syncTracks implies the service was non-null, so audioService cannot
    				// be null at this point.
    				activity.audioService.setPlaylist(activity.playlist);
    				activity.audioService.refreshPlaylist();
    			}
    			activity.updateSeekBar();
    			if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
    				activity.startBlinking();
    			}
    		}
    	} else if ("com.lorsalin.freeonline12.Audio71419.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When nothing could be loaded, the playlist is rebuilt from the resource arrays
			// through expandPlaylist.
			activity.expandPlaylist();
    	} else if ("com.lorsalin.freeonline12.Audio71419.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    		boolean syncTracks = true;
    		if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSame(activity.playlist)) {
    			syncTracks = false;
    		}
    		// Once playlist loads need to update the action bar playback indicators.
    		final RepeatMode currentRepeatMode = activity.getRepeatMode();
    		final PlayOrder currentShuffleMode = activity.getShuffleMode();
    		Playlist loaded = Audio71419_PlaylistManager.getCurrentPlaylist();
    		if (loaded != null) {
    			activity.playlist = loaded;
    			activity.playlist.setRepeatMode(currentRepeatMode);
    			activity.playlist.setPlayOrder(currentShuffleMode);
    			activity.syncPlaylist(activity.playlist);
    			activity.refreshList(activity.getListView());
    	    	activity.updateIndicators();
    			if (syncTracks) {
    				activity.audioService.setPlaylist(activity.playlist);
    				activity.audioService.refreshPlaylist();
    			}
    		}
	    	// Runs even when no playlist came back, so the spinner started by expandPlaylist stops
	    	// on every expanded broadcast.
	    	activity.hideRefreshProgress();
    	} else if ("com.lorsalin.freeonline12.Audio71419.PlaylistManager.broadcast.ERROR".equals(action)) {
    		String status = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
    		if (status != null) {
    			// The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING has
    			// an effect.
    			final PlaylistStatus status_ = PlaylistStatus.valueOf(status);
    			switch (status_) {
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
