/*
 * Connects a player activity to its playback service once the service is bound. On connect it
 * takes the service from the binder, sets the bound flag and refreshes the seek bar, and it starts
 * the progress ticker when playback is paused. It then reconciles the activity's playlist with the
 * service's and syncs the play and pause buttons with whether the service is playing.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection16 implements ServiceConnection {
    final Audio71423 audio;

    AudioServiceConnection16(Audio71423 activity) {
        this.audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            this.audio.progressTicker.start();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist newList = this.audio.audioService.getPlaylist();
            // Hand our playlist to the service if it has none, otherwise adopt the service's one.
            if (newList == null || newList.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refreshPlaylist();
                this.audio.audioService.setPlayOrder(this.audio.getShuffleMode());
            } else if (this.audio.playlist.matches(newList)) {
                this.audio.playlist = newList;
                this.audio.audioService.refreshPlaylist();
                this.audio.audioService.setPlayOrder(this.audio.getShuffleMode());
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(newList);
                }
            }
            // A pending start needs the list rows and seek bar redrawn against the playlist just
            // settled.
            if (this.audio.startPlaybackPending) {
                this.audio.updateListAdapter(this.audio.getListView());
                this.audio.updateSeekBar();
            }
        }
        // Runs after every branch, so the buttons reflect the service even when the activity has
        // no playlist.
        this.audio.updatePlayPauseButtons(this.audio.audioService.isPlaying());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag changes here, and audioService keeps its old reference; the cache
        // connection does null its service.
        this.audio.serviceBound = false;
    }
}
