/*
 * Receives the binding to the playback service for an Audio71385 screen and mirrors the service
 * state into it. After storing the service and refreshing the playback UI, it syncs playlists. An
 * empty or missing service playlist is replaced by the screen's own list. A matching one becomes
 * the screen's list and the adapter's list. Disconnection clears only serviceBound.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection10 implements ServiceConnection {
    final Audio71385 audio;

    AudioServiceConnection10(Audio71385 audio) {
        this.audio = audio;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // A binder that is not a ServiceBinder, or a service that is not an AudioService, fails
        // here with ClassCastException.
        this.audio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.audio.serviceBound = true;
        this.audio.refreshPlaybackUi();
        // Only a Paused service starts the blinking ticker; other states do not.
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            this.audio.seekTicker.start();
        }
        // A non-empty, non-matching service playlist takes neither branch, so the screen and the
        // service keep different lists.
        if (!(this.audio.playlist == null || this.audio.audioService == null)) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refreshPlaylist();
                this.audio.audioService.setPlayOrder(this.audio.getShuffleMode());
            } else if (this.audio.playlist.matches(playlist)) {
                // After this, the screen and the adapter hold the very Playlist instance the
                // service owns.
                this.audio.playlist = playlist;
                this.audio.audioService.refreshPlaylist();
                this.audio.audioService.setPlayOrder(this.audio.getShuffleMode());
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // needsPlaylistSync forces a list redraw and a UI refresh after syncing; nothing here
            // resets it.
            if (this.audio.needsPlaylistSync) {
                this.audio.refreshList(this.audio.getListView());
                this.audio.refreshPlaybackUi();
            }
        }
        // Runs even when no playlist sync took place, keeping the play/pause buttons in step with
        // isPlaying.
        this.audio.updatePlayPauseButtons(this.audio.audioService.isPlaying());
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.serviceBound = false;
    }
}
