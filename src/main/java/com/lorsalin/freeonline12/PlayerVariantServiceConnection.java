package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hooks an Audio71377 player up to the audio service once it binds.
 */
final class PlayerVariantServiceConnection implements ServiceConnection {
	final Audio71377 player;
	PlayerVariantServiceConnection(final Audio71377 player){
		this.player = player;
	}

	public final void onServiceConnected(ComponentName className, IBinder service) {
		player.audioService = (AudioService) ((ServiceBinder) service).getService();
		player.audioServiceBound = true;
		player.onAudioServiceConnected();
		Audio71377.access$3900();
		// Checked before the playlist is synced, so the paused state is handled even when the
		// player has no playlist.
		if(player.audioService.getState() == PlaybackState.Paused){
			Audio71377.access$6400(player);
		}
		if((player.playlist != null)
				&& (player.audioService != null)){
			Playlist serviceList = player.audioService.getPlaylist();
			// A service with no playlist takes the player's list.
			if((serviceList == null)
					|| (serviceList.size() == 0)){
				player.audioService.setPlaylist(player.playlist);
				player.audioService.refreshPlaylist();
				player.audioService.applySettings(Audio71377.access$4600());
			} else if(player.playlist.hasSameContent(serviceList)){
				player.playlist = serviceList;
				player.audioService.refreshPlaylist();
				player.audioService.applySettings(Audio71377.access$4600());
				Audio71377.access$4600();
				PlaylistAdapter listAdapter = (PlaylistAdapter) player.getListAdapter();
				if(listAdapter != null){
					listAdapter.setPlaylist(serviceList);
				}
			}
			
			Audio71377.access$4600();
			if(player.cacheRefreshPending){
				Audio71377.access$7200(player);
				Audio71377.access$7300(player);
			}
		}
		Audio71377.access$6700(player);
	}

	/**
	 * Only the flag changes; audioService keeps its last value.
	 */
	public final void onServiceDisconnected(ComponentName className) {
		player.audioServiceBound = false;
	}
};
