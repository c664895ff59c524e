package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound playback service and settles which playlist the activity and the service share.
 */
final class PlayerServiceConnection7 implements ServiceConnection
{
	private final Audio71395 player;


	//
	// PUBLIC
	//

	public PlayerServiceConnection7( Audio71395 player )
	{
		this.player = player;
	}


	//
	// IMPLEMENTS ServiceConnection
	//

	public void onServiceConnected( ComponentName className, IBinder service )
	{
		// Get the local service instance.
		player.audioService = (AudioService)( (ServiceBinder)service ).getService();


		player.serviceConnected = true;

		player.updateSeekBar();

		// Resume if the service is paused.
		if ( player.audioService.getState() == PlaybackState.Paused )
		{
			Audio71395.startProgressTicker(player);
		}


		if ( player.playlist != null && player.audioService != null )
		{
			Playlist existing = player.audioService.getPlaylist();

			// Use the service's list only if it is not empty.
			if ( existing != null && existing.size() != 0 )
			{
				// A non-empty service list that doesn't match is left alone, and neither side's
				// playlist changes.
				if ( player.playlist.matches(  existing ) == true )
				{
					// Switch over to the service's list.
					player.playlist = existing;

					player.audioService.refreshPlaylist();

					player.audioService.setPlayOrder( player.getShuffleMode() );


					PlaylistAdapter adapter = (PlaylistAdapter)player.getListAdapter();
					if ( adapter != null )
					{
						// Update UI.
						adapter.setPlaylist( existing );
					}
				}
			}
			else
			{
				// Load the list into playback service.
				player.audioService.setPlaylist( player.playlist );

				// Reached when the service list is null or empty, so the activity's list is handed
				// over.
				player.audioService.refreshPlaylist();

				player.audioService.setPlayOrder( player.getShuffleMode() );
			}



			// The pending sync is only handled when a playlist exists.
			if ( player.pendingSync == true )
			{
				Audio71395.showPlaylist(player, player.getListView());

				player.updateSeekBar();
			}
		}


		Audio71395.setPlayPauseButtons(player, player.audioService.isPlaying());
	}

	public void onServiceDisconnected( ComponentName className )
	{
		// Only the flag is cleared. audioService keeps its last reference.
		player.serviceConnected = false;
	}
}
