/*
 * Connects the playback screen to the running audio service. On connect it stores the service,
 * refreshes the seek bar and reconciles playlists, so the screen and the service end up sharing
 * one Playlist object. If the service already holds a matching non-empty playlist, the screen
 * adopts it; if the service holds none, the screen's playlist is pushed to it. A pending
 * auto-start is consumed only after this step, and disconnecting just clears the bound flag.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{
    final Audio71430 audio;

    AudioServiceConnection(Audio71430 a) { this.audio = a; }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // The binder must be a ServiceBinder, or the cast throws ClassCastException.
        this.audio.audioService = (AudioService)((ServiceBinder)service).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        this.audio.updateSeekBar();

        if (this.audio.audioService.getState() == PlaybackState.Paused)
        {
            this.audio.progressController.start();
        }

        if (this.audio.playlist != null && this.audio.audioService != null)
        {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();

            // A null or empty service playlist counts as not stored and goes to the re-attach
            // branch; a non-empty one that doesn't match is left alone.
            if (servicePlaylist != null && servicePlaylist.size() != 0)
            {
                // Take over the service's copy of our playlist.
                if (this.audio.playlist.matches(servicePlaylist))
                {
                    this.audio.playlist = servicePlaylist;
                    this.audio.audioService.refreshPlaylist();
                    // Play order is set again after refreshPlaylist, from this screen's shuffle
                    // mode.
                    this.audio.audioService.setPlayOrder(this.audio.getShuffleMode());

                    PlaylistAdapter listAdapter = (PlaylistAdapter) this.audio.getListAdapter();

                    if (listAdapter != null)
                    {
                        // The adapter is pointed at the same instance the service now holds.
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            // Playlist isn't stored in audio service. Re-attach.
            else
            {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refreshPlaylist();
                this.audio.audioService.setPlayOrder(this.audio.getShuffleMode());
            }


            // Start playback once initialization is done.
            if (this.audio.autoStartPending)
            {
                // This runs after either branch, so playback starts on the playlist the service
                // holds. The flag is cleared so a later reconnect does not restart from track 0.
                this.audio.playTrack(0);
                this.audio.autoStartPending = false;
            }
        }

        // The indicators are refreshed on every connect, even when there is no playlist.
        this.audio.updateShuffleIndicator(this.audio.getShuffleMode());
        this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        this.audio.serviceBound = false;
    }
}
