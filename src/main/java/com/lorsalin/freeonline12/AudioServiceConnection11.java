/*
 * Connects an Audio71391 screen to the audio service and reconciles the two sides' playlists. On
 * connect, it stores the service taken from the binder, sets serviceBound and refreshes the seek
 * bar. It then reconciles the screen's playlist with the service's and finally sets the play/pause
 * controls from the service state. All state it touches lives on the screen passed to the
 * constructor. On disconnect only the bound flag changes.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * {@link ServiceConnection} binding {@link Audio71391} to the {@link AudioService}.
 */
final class AudioServiceConnection11 implements ServiceConnection {
    AudioServiceConnection11(Audio71391 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Assumes the binder is a ServiceBinder wrapping an AudioService. Any other binder makes
        // these casts throw ClassCastException.
        audio.audioService = (AudioService) ((ServiceBinder) service)
                .getService();
        audio.serviceBound = true;

        audio.refreshSeekBar();
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.seekUpdater.start();
        }
        
        // Reconciliation runs only when the screen has a playlist. A non-empty service playlist
        // that does not match is left alone, and the screen keeps its own.
        if (audio.playlist != null && audio.audioService != null) {
            final Playlist playlist = audio.audioService.getPlaylist();
            // A missing or empty service playlist gets this activity's playlist; a matching one
            // instead replaces the activity's playlist and the adapter's.
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setPlayOrder(audio.getShuffleMode());
            } else if (audio.playlist.matches(playlist)) {
                audio.playlist = playlist;
                audio.audioService.refreshPlaylist();
                audio.audioService.setPlayOrder(audio.getShuffleMode());
                PlaylistAdapter adapter = (PlaylistAdapter)
                    audio.getListAdapter();
                // The adapter is null until a list adapter has been bound, so it is updated only
                // when present.
                if (adapter != null) adapter.setPlaylist(playlist);
            }
            // A pending list refresh rebinds the adapter to the list view after any playlist swap
            // above. The seek bar is then refreshed again.
            if (audio.needsListRefresh) {
                audio.bindListAdapter(audio.getListView());
                audio.refreshSeekBar();
            }
        }
        // Runs whether or not a playlist exists, so the controls always follow isPlaying of the
        // newly bound service.
        audio.updatePlayPauseVisibility(audio.audioService.isPlaying());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared here. audio.audioService keeps its last reference, so checks
        // for a null audioService do not see the disconnect.
        audio.serviceBound = false;
    }
    
    final Audio71391 audio;
}
