/*
 * Applies results from the playlist manager service to the activity. A loaded or expanded playlist
 * replaces the activity's list, takes the repeat and play order stored in preferences, is handed
 * to the audio service and shown; a missing saved list triggers an expansion; an expansion error
 * hides the refresh progress. The playlist itself comes through the manager's static
 * getLoadedPlaylist, not through the broadcast. A saved broadcast passes the activity's filter but
 * matches no branch here.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71421$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio71421 activity;

	public Audio71421$PlaylistManagerReceiver(Audio71421 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		if("com.lorsalin.freeonline12.Audio71421.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// Computed before activity.playlist is replaced, so it compares the service's list
			// with the old one: the new list is pushed only when the service has no list or was
			// playing the list being replaced.
			boolean syncService = (
					activity.audioService != null && (
					activity.audioService.getPlaylist() == null || 
					activity.audioService.getPlaylist().matches(activity.playlist)));
			
			// Preferences decide the modes, overriding whatever the loaded list carries;
			// getRepeatMode and getPlayOrder read them.
			RepeatMode mode = activity.getRepeatMode();
			PlayOrder order = activity.getPlayOrder();

			// A null result leaves the current list, controls and service untouched.
			Playlist list = Audio71421_PlaylistManager.getLoadedPlaylist();
			if(list != null) {
				activity.playlist = list;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlayOrder(order);
								
				// syncServicePlaylist can return early without handing over the list when the
				// service holds a differently ordered list that does not match; the syncService
				// step below still pushes it if the service was on the old list.
				activity.syncServicePlaylist(activity.playlist);
			
				activity.updateList(activity.getListView());
				activity.updatePlayOrderIndicator(activity.getPlayOrder());						
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				// now that we've updated list, also save the playlist:
				activity.savePlaylist();
				
				if (syncService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				    
				activity.updateControls();
				
				// A paused service restarts the ticker after updateControls, as the Paused state
				// broadcast does.
				if(activity.audioService != null &&
						activity.isPlaybackActive()) {	
					if(activity.audioService.getState() == PlaybackState.Paused) {
						if(activity.progressTicker != null) {
							activity.progressTicker.start();
						}
					}
				}
				
			}
				
		}
		else if("com.lorsalin.freeonline12.Audio71421.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

			// Nothing was loaded, so the list is rebuilt from the resource arrays; that result
			// arrives later as an expanded broadcast.
			activity.expandPlaylist();
				
		}
		else if("com.lorsalin.freeonline12.Audio71421.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			boolean syncService = (
					activity.audioService != null && (
					activity.audioService.getPlaylist() == null || 
					activity.audioService.getPlaylist().matches(activity.playlist)));
			
			RepeatMode mode = activity.getRepeatMode();
			PlayOrder order = activity.getPlayOrder();
			
			Playlist list = Audio71421_PlaylistManager.getLoadedPlaylist();
			if(list != null) {
				activity.playlist = list;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlayOrder(order);
								
				activity.syncServicePlaylist(activity.playlist);
			
				activity.updateList(activity.getListView());
				activity.updatePlayOrderIndicator(activity.getPlayOrder());						
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				if (syncService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				
			}
				
			// The progress is hidden whether or not a list came back.
			activity.hideRefreshProgress();

		}
		else if("com.lorsalin.freeonline12.Audio71421.PlaylistManager.broadcast.ERROR".equals(action)) {

			String statusString = intent.getStringExtra(
					"com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
			if(statusString != null) {
				// valueOf throws IllegalArgumentException on an unknown name; only ERROR_EXPANDING
				// stops the refresh progress, other statuses leave it as it is.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch(status) {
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
