/*
 * Applies results from Audio71391_PlaylistManager to an Audio71391 activity. A loaded or expanded
 * playlist is taken from the manager's static current playlist and given the user's stored repeat
 * and shuffle modes. It is then synced to the audio service, bound to the list, and the mode icons
 * are redrawn. A failed load starts an expansion instead. The end of an expansion, or an ERROR
 * whose status is ERROR_EXPANDING, hides the refresh progress indicator.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// A receiver to handle when the playlist comes in or fails.
public class Audio71391$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio71391 activity;
	
	public Audio71391$PlaylistManagerReceiver(final Audio71391 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.lorsalin.freeonline12.Audio71391.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean wasPlayingThisPlaylist = true;
			// Computed before activity.playlist is replaced, so it compares the service with the
			// old playlist. A null service gives false; a service with no playlist counts as
			// playing this one.
			if ((activity.audioService == null) ||
					((activity.audioService.getPlaylist() != null) &&
					!activity.audioService.getPlaylist().matches(activity.playlist))) {
				wasPlayingThisPlaylist = false;
			}

			// Read before the swap so the stored preferences, not whatever the manager's playlist
			// carries, decide the modes.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getShuffleMode();
			
			final Playlist playlist = 
					Audio71391_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
			
                activity.bindListAdapter(activity.getListView());
			
                activity.refreshModeIcons();
			
                // The loaded playlist is written back through the manager right away; savePlaylist
                // also makes it the manager's current playlist again.
                activity.savePlaylist();
			
                // Only reachable with a non-null service, because a null service forced the flag
                // to false above.
                if (wasPlayingThisPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
			
                activity.refreshSeekBar();
                // refreshSeekBar may post the per-second updater; a paused service gets the same
                // ticker start as a Paused broadcast.
                if ((activity.audioService != null) && 
                        activity.isPlayingThisPlaylist() &&
                        (activity.audioService.getState() == PlaybackState.Paused)) {
                	activity.pauseSeekUpdater();
                }
            }
		} else if ("com.lorsalin.freeonline12.Audio71391.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved playlist, so it is rebuilt from the resource arrays; expandPlaylist
			// shows the progress indicator that the EXPANDED or ERROR branches hide.
			activity.expandPlaylist();
		} else if ("com.lorsalin.freeonline12.Audio71391.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same steps as the loaded branch, minus the save (the expand request already asks the
			// manager to save) and the seek bar refresh.
			boolean wasPlayingThisPlaylist = true;
			if ((activity.audioService == null) ||
					((activity.audioService.getPlaylist() != null) &&
					!activity.audioService.getPlaylist().matches(activity.playlist))) {
				wasPlayingThisPlaylist = false;
			}

			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getShuffleMode();
			
			final Playlist playlist = 
					Audio71391_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
    			
    			activity.bindListAdapter(activity.getListView());
    			
    			activity.refreshModeIcons();
    			
    			if (wasPlayingThisPlaylist) {
	    			activity.audioService.setPlaylist(activity.playlist);
	    			activity.audioService.refreshPlaylist();
    			}
			}
			// Hidden even when the manager has no current playlist, so the spinner cannot stay on
			// after a finished expansion.
			activity.hideProgressIndicator();
		} else if ("com.lorsalin.freeonline12.Audio71391.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do.
		} else if ("com.lorsalin.freeonline12.Audio71391.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusMessage = 
				intent.getStringExtra(
					"com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
			if (statusMessage != null) {
				// The STATUS extra must name a PlaylistStatus constant; valueOf throws otherwise.
				// Only ERROR_EXPANDING needs handling, since it ends a spinner started by
				// expandPlaylist.
				PlaylistStatus status = 
					PlaylistStatus.valueOf(statusMessage);

	    		switch (status) {
	    		case ERROR_EXPANDING:
	    			activity.hideProgressIndicator();
	    			break;
				default:
					break;
	    		}
			}
		}
	}
}
