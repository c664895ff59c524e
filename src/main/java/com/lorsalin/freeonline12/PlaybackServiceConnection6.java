package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection6 implements ServiceConnection
{
	final Audio71402 activity;

	PlaybackServiceConnection6( final Audio71402 activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected( final ComponentName name, final IBinder service )
	{
		// Get the playback service instance
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		// The binder is cast to ServiceBinder and unwrapped directly, so the service must run in
		// this process.
		activity.serviceBound = true;
		
		activity.updateSeekBar();
		
		// Restores the paused UI when the service was already paused before binding.
		if( activity.audioService.getState() == PlaybackState.Paused )
		{
			Audio71402.startBlinking( activity );
		}
		
		// Check whether the service has a playlist.

		if( activity.playlist == null || activity.audioService == null )
		{
			// The play and pause buttons follow the service on every exit path of this method.
			Audio71402.showPlaying( activity, activity.audioService.isPlaying() );
			return;
		}
		
		final Playlist servicePlaylist = activity.audioService.getPlaylist();
		// An empty service playlist counts as none, and the activity's own playlist is pushed to
		// the service.
		boolean updatedPlaylist = (servicePlaylist != null && servicePlaylist.size() != 0);
		if( updatedPlaylist )
		{
			// The service has a playlist - take it over if needed.
			
			if( activity.playlist.matches( servicePlaylist ) )
			{
				// The adapter is pointed at the same instance, so the list shows the service's
				// playlist.
				activity.playlist = servicePlaylist;
				activity.audioService.refreshPlaylist();
				activity.audioService.setPlayOrder( activity.getShuffleMode() );
				
				
				final PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
				if( adapter != null ) adapter.setPlaylist( servicePlaylist );
			}
		}
		else
		{
			// No playlist in the service
			activity.audioService.setPlaylist( activity.playlist );
			activity.audioService.refreshPlaylist();
			activity.audioService.setPlayOrder( activity.getShuffleMode() );
		}
		
		
		// There might have been a sync request while waiting for the service to connect
		
		if( activity.needsSync )
		{
			// Handled last, once the activity and the service share one playlist.
			Audio71402.refreshList( activity, activity.getListView() );
			activity.updateSeekBar();
		}
		
		Audio71402.showPlaying( activity, activity.audioService.isPlaying() );
	}

	@Override
	public final void onServiceDisconnected( final ComponentName name )
	{
		activity.serviceBound = false;
	}
}
