/*
 * Runs Audio71441's side of the AudioService binding. On connect it keeps the service, sets
 * serviceBound, redraws the seek bar and starts the blink for a paused player. It lets the service
 * and the screen share one playlist when their ids agree or the service has none, plays index 0 if
 * needsPlaylistLoad was set, and refreshes the mode indicators. On disconnect only serviceBound
 * changes.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection71441
implements ServiceConnection {
    final Audio71441 owner;

    PlaybackServiceConnection71441(Audio71441 a) {
        this.owner = a;
    }

    /**
     * Runs on binding. It stores the service, syncs the seek bar and reconciles the two playlists.
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // A binder that is not a ServiceBinder makes this cast throw.
        this.owner.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.owner.serviceBound = true;
        this.owner.updateSeekBar();
        this.owner.updateSeekBar();
        // startProgressBlink runs only when the service reports Paused.
        if (this.owner.audioService.getState() == PlaybackState.Paused) {
            this.owner.startProgressBlink();
        }
        // audioService was just assigned, so in practice only the playlist check can fail here.
        if (this.owner.playlist != null && this.owner.audioService != null) {
            Playlist playlistFromService = this.owner.audioService.getPlaylist();
            // A missing or empty service playlist is seeded from this screen's playlist.
            if (playlistFromService == null || playlistFromService.size() == 0) {
                // The screen's own instance is handed over, so from now on both sides share it.
                this.owner.audioService.setPlaylist(this.owner.playlist);
                this.owner.audioService.refreshPlaylist();
                this.owner.audioService.setPlayOrder(this.owner.getShuffleMode());
            } else if (this.owner.playlist.matches(playlistFromService)) {
                // A service playlist with the same id replaces the screen's, and the adapter is
                // pointed at it too.
                this.owner.playlist = playlistFromService;
                this.owner.audioService.refreshPlaylist();
                this.owner.audioService.setPlayOrder(this.owner.getShuffleMode());
                PlaylistAdapter adapter = (PlaylistAdapter)this.owner.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlistFromService);
                }
            }
            // playTrack(0) and the reset run only when needsPlaylistLoad is set.
            if (this.owner.needsPlaylistLoad) {
                this.owner.playTrack(0);
                // Reset after the play call, so the first track is started once per load.
                this.owner.needsPlaylistLoad = false;
            }
        }
        this.owner.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared. audioService keeps its last reference.
        this.owner.serviceBound = false;
    }
}
