/*
 * Connects the playback service to Audio71390 and reconciles playlists. If the service's playlist
 * is null or empty, it receives the activity's. If it holds a matching one, the activity and its
 * adapter adopt the service's instance. Otherwise neither changes. A pending sync then refreshes
 * the list. The play/pause buttons are set from the service either way. Disconnect only clears
 * serviceBound.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt implements ServiceConnection {

    final Audio71390 activity;

    PlayerServiceConnectionAlt(Audio71390 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.refreshPlaybackUi();
        if (activity.audioService.getState() == PlaybackState.Paused) {
            // delayedTask is started here only when the service reports Paused.
            activity.delayedTask.start();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A null or empty service playlist receives the activity's playlist, is refreshed, and
            // uses the activity's playlist mode as its play order.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setPlayOrder(activity.getPlaylistMode());
            } else if (activity.playlist.matches(servicePlaylist)) {
                // After this assignment the activity, its adapter and the service refer to the
                // same playlist object.
                activity.playlist = servicePlaylist;
                activity.audioService.refreshPlaylist();
                activity.audioService.setPlayOrder(activity.getPlaylistMode());
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // When a sync is pending, the list is redrawn and the playback UI updated again
            // afterwards.
            if (activity.playlistSyncPending) {
                activity.refreshList(activity.getListView());
                activity.refreshPlaybackUi();
            }
        }
        activity.updatePlayPauseButtons(activity.audioService.isPlaying());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
