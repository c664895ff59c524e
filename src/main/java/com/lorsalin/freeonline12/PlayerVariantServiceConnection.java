/*
 * On bind, stores the playback service, refreshes the seek bar and reconciles playlists. An empty
 * service takes the activity's playlist, while a matching service playlist replaces the activity's
 * copy and the adapter's list. It then refreshes the list if a cache refresh is pending and syncs
 * the play/pause buttons. On disconnect only the bound flag is cleared.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerVariantServiceConnection implements ServiceConnection {
	final Audio71377 player;
	PlayerVariantServiceConnection(final Audio71377 player){
		this.player = player;
	}

	public final void onServiceConnected(ComponentName className, IBinder service) {
		player.audioService = (AudioService) ((ServiceBinder) service).getService();
		player.audioServiceBound = true;
		player.refreshSeekBar();
		if(player.audioService.getState() == PlaybackState.Paused){
			player.progressTicker.start();
		}
		if((player.playlist != null)
				&& (player.audioService != null)){
			Playlist serviceList = player.audioService.getPlaylist();
			// A null or zero-size service playlist counts as having nothing loaded.
			if((serviceList == null)
					|| (serviceList.size() == 0)){
				player.audioService.setPlaylist(player.playlist);
				player.audioService.refreshPlaylist();
				player.audioService.setPlayOrder(player.getPlaylistMode());
			} else if(player.playlist.matches(serviceList)){
				// The service's instance is adopted so that the activity and the service share one
				// playlist object. A non-empty service list that does not match leaves both
				// untouched.
				player.playlist = serviceList;
				player.audioService.refreshPlaylist();
				player.audioService.setPlayOrder(player.getPlaylistMode());
				PlaylistAdapter listAdapter = (PlaylistAdapter) player.getListAdapter();
				if(listAdapter != null){
					listAdapter.setPlaylist(serviceList);
				}
			}
			
			if(player.cacheRefreshPending){
				player.updateListAdapter(player.getListView());
				player.refreshSeekBar();
			}
		}
		// This runs even when the activity has no playlist.
		player.updatePlayPauseButtons(player.audioService.isPlaying());
	}

	public final void onServiceDisconnected(ComponentName className) {
		player.audioServiceBound = false;
	}
};
