/*
 * Applies the playlist manager's results to the activity: a loaded or expanded playlist, taken
 * from Audio71384_PlaylistManager.getCurrentPlaylist, replaces activity.playlist, receives the
 * stored repeat and shuffle modes, is synced with the audio service and shown. A failed load
 * starts an expansion, and finished or failed expansions hide the refresh spinner.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio71384 activity;

    public PlaylistManagerReceiver(Audio71384 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

		if ("com.lorsalin.freeonline12.Audio71384.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
			// Computed before activity.playlist is replaced, so it is true when the service has no
			// playlist or holds the one being replaced; only then is the service switched to the
			// new list below.
			boolean updateService = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));

			// Update the playlist shuffle order and the adapter
			RepeatMode repeatMode = activity.getRepeatMode();
    		PlayOrder playOrder = activity.getPlayOrder();
    		// The result comes from the manager's shared current playlist, not from the intent; a
    		// null result leaves the activity unchanged.
    		Playlist playlist = Audio71384_PlaylistManager.getCurrentPlaylist();
        	if (playlist != null) {
        		activity.playlist = playlist;
            	activity.playlist.setRepeatMode(repeatMode);
            	activity.playlist.setPlayOrder(playOrder);
           		// Modes are set before syncPlaylist and updateList so the adapter shows the stored
           		// shuffle order.
           		activity.syncPlaylist(activity.playlist);
        	    activity.updateList(activity.getListView());
    	    	activity.refreshModes();
    	        // Save any changes from syncPlaylist()
    	        activity.savePlaylist();
    
    	    	if (updateService) {
	    	    	activity.audioService.setPlaylist(activity.playlist);
	    	    	activity.audioService.refreshPlaylist();
    	    	}
    	    	
    	    	activity.refreshPlayerUi();

	    	    // A paused player on this playlist gets its blinking time started again.
	    	    if (activity.audioService != null && activity.isPlayingCurrent() && activity.audioService.getState() == PlaybackState.Paused) {
	    	    	activity.progressTicker.start();
	    	    }
        	}
        }
        else if ("com.lorsalin.freeonline12.Audio71384.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
   	    	// Expand and save the playlist
        	activity.expandPlaylist();
        }
        else if ("com.lorsalin.freeonline12.Audio71384.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same steps as for a load except savePlaylist, since expandPlaylist asked the manager
			// to save after expanding.
			boolean updateService = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));

			// Update the playlist shuffle order and the adapter
			RepeatMode repeatMode = activity.getRepeatMode();
    		PlayOrder playOrder = activity.getPlayOrder();
    		Playlist playlist = Audio71384_PlaylistManager.getCurrentPlaylist();
        	if (playlist != null) {
        		activity.playlist = playlist;
            	activity.playlist.setRepeatMode(repeatMode);
            	activity.playlist.setPlayOrder(playOrder);
           		activity.syncPlaylist(activity.playlist);
        	    activity.updateList(activity.getListView());
    	    	activity.refreshModes();
    
    	    	if (updateService) {
	    	    	activity.audioService.setPlaylist(activity.playlist);
	    	    	activity.audioService.refreshPlaylist();
    	    	}
        	}
    		// Hidden even when no playlist was produced.
    		activity.hideRefreshProgress();
        }
		else if ("com.lorsalin.freeonline12.Audio71384.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved
		}
        else if ("com.lorsalin.freeonline12.Audio71384.PlaylistManager.broadcast.ERROR".equals(action)) {
        	// Only ERROR_EXPANDING is acted on, by hiding the spinner; valueOf throws for a STATUS
        	// that is not a PlaylistStatus name.
        	String status = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
        	if (status != null) {
        		PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
        		switch (playlistStatus) {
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
