/*
 * Connects the activity to the bound audio player service. On connect it stores the service,
 * updates the playback controls and pauses the progress display if playback is paused. It then
 * matches up the shown playlist with the service's playlist, redoes the list when
 * playlistSyncPending is set, and sets the play and pause buttons from the service's playing
 * state. On disconnect only serviceConnected is cleared; the audioService reference stays set.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection10 implements ServiceConnection {
    final Audio71426 activity;

    PlayerServiceConnection10(Audio71426 activity) {
        this.activity = activity;
    }

    /**
     * Stores the bound service, then reconciles playlists. A non-empty service playlist that
     * matches the shown one is taken over. Otherwise the shown playlist is handed to the
     * service.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceConnected = true;
        this.activity.updatePlaybackControls();
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.pauseProgressDisplay();
        }

        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A null or empty service playlist counts as nothing to keep. If the service holds a
            // different non-empty playlist, neither the activity nor the service is changed.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // Take over the service's playlist when it matches the one shown
                if (this.activity.playlist.matches(servicePlaylist)) {
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.refreshPlaylist();
                    // In both branches the saved play order is applied again after
                    // refreshPlaylist.
                    this.activity.audioService.setPlayOrder(this.activity.getSavedPlayOrder());
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refreshPlaylist();
                this.activity.audioService.setPlayOrder(this.activity.getSavedPlayOrder());
            }

            // playlistSyncPending is only read here and is not cleared.
            if (this.activity.playlistSyncPending) {
                this.activity.updateListAdapter(this.activity.getListView());
                this.activity.updatePlaybackControls();
            }
        }

        // This runs even when no playlist is shown, using the service stored above.
        this.activity.updatePlayPauseButtons(this.activity.audioService.isPlaying());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceConnected = false;
    }
}
