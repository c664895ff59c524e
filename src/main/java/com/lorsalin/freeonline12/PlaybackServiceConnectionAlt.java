/*
 * Connects Audio71450 to AudioService and lines the screen up with it once connected. It stores
 * the service, refreshes the seek bar, starts the progress blinking for a paused track, reconciles
 * playlists, and updates the mode indicators. Most steps go through static helpers on Audio71450.
 * An empty service playlist receives the owner's playlist. A matching one replaces the owner's
 * own, so the owner, the service and the adapter share one instance. A pending needsListRefresh
 * then plays the first track once.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt
implements ServiceConnection {
    final Audio71450 owner;

    PlaybackServiceConnectionAlt(Audio71450 a) {
        this.owner = a;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The cast requires a ServiceBinder and throws ClassCastException otherwise.
        this.owner.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.owner.serviceBound = true;
        this.owner.updateSeekBar();
        Audio71450.isControlsRefreshEnabled();
        // The blinking starts only when the service reports Paused.
        if (this.owner.audioService.getState() == PlaybackState.Paused) {
            Audio71450.startProgressBlinking(this.owner);
        }
        if (this.owner.playlist != null && this.owner.audioService != null) {
            Playlist playlistFromService = this.owner.audioService.getPlaylist();
            if (playlistFromService == null || playlistFromService.size() == 0) {
                // The owner's playlist is handed over, refreshed, and given the order from
                // getPlaylistMode.
                this.owner.audioService.setPlaylist(this.owner.playlist);
                this.owner.audioService.refreshPlaylist();
                this.owner.audioService.setPlayOrder(this.owner.getPlaylistMode());
            } else if (this.owner.playlist.matches(playlistFromService)) {
                this.owner.playlist = playlistFromService;
                this.owner.audioService.refreshPlaylist();
                this.owner.audioService.setPlayOrder(this.owner.getPlaylistMode());
                PlaylistAdapter adapter = (PlaylistAdapter)this.owner.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlistFromService);
                }
            }
            // The first track plays, and the flag clears, only when needsListRefresh is set.
            if (this.owner.needsListRefresh) {
                Audio71450.playFirstTrack(this.owner);
                // Clearing the flag after playing stops a later reconnect from restarting the
                // first track.
                Audio71450.clearNeedsListRefresh(this.owner);
            }
        }
        Audio71450.updateModeIndicators(this.owner);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // audioService keeps its last reference; only the bound flag drops.
        this.owner.serviceBound = false;
    }
}
