/*
 * Stores the bound playback service, syncs the seek bar and blinking, and reconciles the
 * activity's playlist with the service's before updating the play and pause buttons.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Android audio service connection callbacks.
 * 
 * <p>
 * Called on when connected/disconnected.
 * </p>
 */
final class Audio71420ServiceConnection implements ServiceConnection
{
    final private Audio71420 audio;

    Audio71420ServiceConnection(Audio71420 audio)
    {
	this.audio = audio;
    }

    public void onServiceConnected(ComponentName className, IBinder binder)
    {
	audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
	audio.serviceBound = true;
	audio.refreshSeekBar();
	// A service that is already paused starts the time display blinking at once.
	if (audio.audioService.getState() == PlaybackState.Paused)
	{
	    audio.startBlinking();
	}

	if (audio.playlist != null && audio.audioService != null)
	{
	    Playlist servicePlaylist = audio.audioService.getPlaylist();
	    // A missing or empty service playlist receives the activity's playlist, and the playlist
	    // mode becomes the play order.
	    if (servicePlaylist == null || servicePlaylist.size() == 0)
	    {
		audio.audioService.setPlaylist(audio.playlist);
		audio.audioService.refreshPlaylist();
		audio.audioService.setPlayOrder(audio.getPlaylistMode());
	    }
	    else if (audio.playlist.matches(servicePlaylist))
	    {
		// When both lists match, the activity adopts the service's instance so both share one
		// object, and the adapter is refilled with it; a different non-empty service playlist is
		// left alone.
		audio.playlist = servicePlaylist;
		audio.audioService.refreshPlaylist();
		audio.audioService.setPlayOrder(audio.getPlaylistMode());

		// Refill the list adapter with the service's playlist.
		PlaylistAdapter listAdapter = (PlaylistAdapter) audio
			.getListAdapter();
		if (listAdapter != null)
		{
		    listAdapter.setPlaylist(servicePlaylist);
		}
	    }
	    

	    // needRestoreSelection rebinds the list adapter and refreshes the seek bar again now that
	    // the service is available.
	    if (audio.needRestoreSelection)
	    {
		audio.bindListAdapter(audio.getListView());
		audio.refreshSeekBar();
	    }
	}

	audio.updatePlayPauseButtons(audio.audioService.isPlaying());
    }

    public void onServiceDisconnected(ComponentName name)
    {
	// Only serviceBound is cleared; audioService keeps its last value.
	audio.serviceBound = false;
    }
}
