package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service to the activity and reconciles the two playlists.
 */
final class AudioServiceConnection10 implements ServiceConnection {
    final Audio71385 audio;

    AudioServiceConnection10(Audio71385 audio2) {
        this.audio = audio2;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.audio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.audio.serviceBound = true;
        this.audio.refreshPlaybackUi();
        Audio71385.resetProgressState();
        // Only a Paused service calls resumePlayback; other states do not.
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            Audio71385.resumePlayback(this.audio);
        }
        if (!(this.audio.playlist == null || this.audio.audioService == null)) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the activity's playlist.
            if (playlist == null || playlist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refreshPlaylist();
                this.audio.audioService.setCurrentIndex(Audio71385.getSelectedIndex());
            } else if (this.audio.playlist.matches(playlist)) {
                this.audio.playlist = playlist;
                this.audio.audioService.refreshPlaylist();
                this.audio.audioService.setCurrentIndex(Audio71385.getSelectedIndex());
                Audio71385.getSelectedIndex();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            Audio71385.getSelectedIndex();
            // UI sync runs only while needsInitialScroll is set.
            if (this.audio.needsInitialScroll) {
                Audio71385.syncPlaylistUi(this.audio);
                Audio71385.reloadPlaylistView(this.audio);
            }
        }
        Audio71385.finishServiceSetup(this.audio);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; the audioService reference is kept.
        this.audio.serviceBound = false;
    }
}
