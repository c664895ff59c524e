/*
 * Connects the Audio71439 instance to the playback service. On connect it stores the service,
 * refreshes the seek bar, starts the time blink when paused, reconciles the two playlists, plays a
 * pending first track and refreshes the mode indicators. On disconnect it only clears the bound
 * flag and leaves audioService set.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {
    final Audio71439 player;

    AudioServiceConnection3(Audio71439 player) {
        this.player = player;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // Throws ClassCastException if the binder is not a ServiceBinder.
        player.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        player.serviceBound = true;
        player.updateSeekBar();
        player.updateSeekBar();
        if(player.audioService.getState() == PlaybackState.Paused)
            player.startProgressBlink();
        if(player.playlist != null && this.player.audioService != null) {
            Playlist playlist = player.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the activity's playlist and its
            // play order.
            if(playlist == null || playlist.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refreshPlaylist();
                this.player.audioService.setPlayOrder(this.player.getShuffleMode());
            } else if(player.playlist.matches(playlist)) {
                player.playlist = playlist;
                player.audioService.refreshPlaylist();
                this.player.audioService.setPlayOrder(this.player.getShuffleMode());
                PlaylistAdapter playlistadapter = (PlaylistAdapter)player.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // The first track is played only after the playlist is settled.
            if(player.syncPending) {
                player.playTrack(0);
                player.syncPending = false;
            }
        }
        player.updateModeIndicators();
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        player.serviceBound = false;
    }
}
