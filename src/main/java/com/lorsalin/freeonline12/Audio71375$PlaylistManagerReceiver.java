/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist is
 * taken from the manager's static current playlist, given the persisted shuffle and repeat modes,
 * shown in the list and handed to the audio service. The audio service also gets it if it was
 * already playing the activity's previous list. A failed load falls back to expanding the playlist
 * from resources, and an expansion error only ends the progress spinner. PLAYLIST_SAVED is
 * registered by the activity but matches no branch here.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71375$PlaylistManagerReceiver 
	extends BroadcastReceiver {
	
	final Audio71375 activity;
	
	public Audio71375$PlaylistManagerReceiver(Audio71375 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if ("com.lorsalin.freeonline12.Audio71375.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(
				intentAction)) {
            // Computed before activity.playlist is replaced, so it compares against the list the
            // screen showed until now; it stays true when the service is bound but holds no
            // playlist.
            boolean isPlayingThisList = activity.audioService != null;
            if (activity.audioService != null) {
            	Playlist audioServicePlaylist = activity.audioService.getPlaylist();
            	if (audioServicePlaylist != null) {
            		isPlayingThisList = 
            			audioServicePlaylist.matches(activity.playlist);
            	}
            }
			// The modes are read from preferences and reapplied because the loaded playlist may
			// carry different ones.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playorder = activity.getPlaylistMode();
			// Update the playlist adapter and restore scroll position
            Playlist managerPlaylist = Audio71375_PlaylistManager.getCurrentPlaylist();
            if (managerPlaylist != null) {
            	activity.playlist = managerPlaylist;
    			activity.playlist.setRepeatMode(repeatMode);
    			activity.playlist.setPlayOrder(playorder);
    			// attachPlaylist may remap the current track, and it already hands the list to the
    			// service when the service's list matches; the block below sets it again only when
    			// isPlayingThisList is true.
    			activity.attachPlaylist(activity.playlist);
        		activity.updateListAdapter(activity.getListView());
				
    			// Update the shuffle and repeat indicator
    			activity.updateShuffleIndicator(activity.getPlaylistMode());
    			activity.updateRepeatIndicator(activity.getRepeatMode());
    			
    			// Only the load path writes the result back; the expand path leaves saving to the
    			// manager's SAVE_AFTER_EXPANDING extra.
    			activity.savePlaylist();
    			
    			// Update the audio service
    			if (isPlayingThisList) {
    				activity.audioService.setPlaylist(
    						activity.playlist);
    	        	activity.audioService.refreshPlaylist();
    			}
    	        
    	        // Refresh the seek bar
    	        activity.refreshSeekBar();
			    	
	    		// A load can arrive while playback is paused, so the blinking of the elapsed time
	    		// is restarted here; refreshSeekBar alone does not start it.
	    		if (activity.audioService != null && 
	    				activity.isPlayingThisPlaylist() && 
	    				activity.audioService.getState() == PlaybackState.Paused) {
	                // Blink the current time while paused
	                if (activity.progressTicker != null) {
	    				activity.progressTicker.start();
	    			}
	    		}
            }
		}
		else if ("com.lorsalin.freeonline12.Audio71375.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(
				intentAction)) {
			// Expand the playlist instead
			activity.expandPlaylist();
		}
		else if ("com.lorsalin.freeonline12.Audio71375.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(
				intentAction)) {
            // Same steps as the load branch except for saving and restarting the blink.
            boolean isPlayingThisList = activity.audioService != null;
            if (activity.audioService != null) {
            	Playlist audioServicePlaylist = activity.audioService.getPlaylist();
            	if (audioServicePlaylist != null) {
            		isPlayingThisList = 
            			audioServicePlaylist.matches(activity.playlist);
            	}
            }
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playorder = activity.getPlaylistMode();
			// Update the playlist adapter and restore scroll position
            Playlist managerPlaylist = Audio71375_PlaylistManager.getCurrentPlaylist();
            if (managerPlaylist != null) {
            	activity.playlist = managerPlaylist;
    			activity.playlist.setRepeatMode(repeatMode);
    			activity.playlist.setPlayOrder(playorder);
    			activity.attachPlaylist(activity.playlist);
        		activity.updateListAdapter(activity.getListView());
				
    			// Update the shuffle and repeat indicator
    			activity.updateShuffleIndicator(activity.getPlaylistMode());
    			activity.updateRepeatIndicator(activity.getRepeatMode());
    			
    			// Update the audio service
    			if (isPlayingThisList) {
    				activity.audioService.setPlaylist(
    						activity.playlist);
    	        	activity.audioService.refreshPlaylist();
    			}
		    }
			
			// The spinner is hidden even when the manager returned no playlist, so it never stays
			// on after an expansion finishes.
			activity.hideProgress();
		}
		else if ("com.lorsalin.freeonline12.Audio71375.PlaylistManager.broadcast.ERROR".equals(
				intentAction)) {
        	String errorText = intent.getStringExtra(
        			"com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
        	if (errorText != null) {
            	// valueOf throws if the status text is not a PlaylistStatus name; only
            	// ERROR_EXPANDING has an effect, any other status is ignored.
            	PlaylistStatus status = PlaylistStatus.valueOf(
            			errorText);
        		switch (status) {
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
