/*
 * Brings Audio71398 into step with AudioService on bind. Connect stores the service, sets
 * serviceBound, refreshes the seek bar, starts progressTicker for a paused player and reconciles
 * the playlists by id. It redoes the list and the seek bar when needsPlaylistSync is set, and
 * finally shows play or pause from isPlaying. Disconnect clears only serviceBound.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection71398 implements ServiceConnection {
    final Audio71398 activity;

    PlayerServiceConnection71398(Audio71398 activity) {
        this.activity = activity;
    }

    /**
     * The binder must be a ServiceBinder. The service is stored before serviceBound is set and
     * before the seek bar is refreshed.
     */
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        // Only Paused starts the ticker; any other state leaves it alone.
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.progressTicker.start();
        }
        // The audioService test always passes after the cast, so only a null playlist skips the
        // reconciling and the sync.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist current = activity.audioService.getPlaylist();
            // A service with no playlist or an empty one takes this playlist. A matching one is
            // adopted, so the activity, service and adapter share one instance. Any other playlist
            // is left alone.
            if (current == null || current.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                // The screen's shuffle choice is pushed to the service on both adopting branches.
                activity.audioService.setPlayOrder(activity.getShuffleMode());
            } else if (activity.playlist.matches(current)) {
                activity.playlist = current;
                activity.audioService.refreshPlaylist();
                activity.audioService.setPlayOrder(activity.getShuffleMode());
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(current);
                }
            }
            // With needsPlaylistSync set, the list adapter is updated against the now shared
            // playlist and the seek bar is redrawn.
            if (activity.needsPlaylistSync) {
                activity.updateListAdapter(activity.getListView());
                activity.updateSeekBar();
            }
        }
        activity.updatePlayPauseButtons(activity.audioService.isPlaying());
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared here.
        activity.serviceBound = false;
    }
}
