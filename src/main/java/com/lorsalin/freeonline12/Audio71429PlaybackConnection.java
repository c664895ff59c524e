/*
 * Handles the binding to the playback service. On connect it stores the service and refreshes the
 * UI, and if playback is paused it starts the progress updater. It then reconciles the activity's
 * playlist with the service's: a matching playlist from the service is adopted, and an empty
 * service receives the activity's playlist. Finally it sets the play/pause buttons from the
 * service state. On disconnect only the bound flag is cleared.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio71429PlaybackConnection implements ServiceConnection {
    final Audio71429 audio;

    Audio71429PlaybackConnection(Audio71429 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Assumes the binder is a ServiceBinder wrapping an AudioService; any other binder throws
        // ClassCastException.
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        this.audio.updatePlaybackUi();
        // When paused, the progress updater is started once, presumably so the seek bar shows the
        // paused position. When playing, this branch does not start it.
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            this.audio.startProgressUpdater();
        }

        if ((this.audio.playlist != null) && (this.audio.audioService != null)) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            // If the service already holds a non-empty playlist that matches, the activity
            // switches to the service's instance, so both share one object and the adapter shows
            // it. A non-matching playlist is left as it is.
            if ((playlist != null) && (playlist.size() != 0)) {
                if (this.audio.playlist.matches(playlist)) {
                    this.audio.playlist = playlist;
                    this.audio.audioService.refreshPlaylist();
                    this.audio.audioService.setPlayOrder(this.audio.getShuffleMode());

                    PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                // If the service has no playlist or an empty one, it takes the activity's
                // playlist, and the play order is then applied from the activity's shuffle mode.
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refreshPlaylist();
                this.audio.audioService.setPlayOrder(this.audio.getShuffleMode());
            }


            // If needsPlaylistSync is set, the list adapter is rebuilt and the playback UI
            // refreshed again after the playlist may have changed.
            if (this.audio.needsPlaylistSync) {
                this.audio.updateListAdapter(this.audio.getListView());
                this.audio.updatePlaybackUi();
            }
        }

        // This runs even when the activity has no playlist, so the buttons always reflect the
        // state of the service just bound.
        this.audio.updatePlayPauseButtons(this.audio.audioService.isPlaying());
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // The audioService reference is kept, so code that only checks it for null still sees a
        // service.
        this.audio.serviceBound = false;
    }
}
