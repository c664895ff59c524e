/*
 * Connects the playback service to Audio71389 and reconciles their playlists. An empty service
 * receives the activity's playlist. If the service already holds a matching playlist, the activity
 * and its adapter switch to the service's instance. A differing non-empty service playlist leaves
 * both sides unchanged. The list is then refreshed if the activity requested it, and the
 * play/pause buttons follow the service. Disconnect only clears serviceBound and keeps the
 * audioService reference.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection6 implements ServiceConnection {

    final Audio71389 activity;

    PlayerServiceConnection6(Audio71389 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updatePlaybackUi();
        if (activity.audioService.getState() == PlaybackState.Paused) {
            // seekTicker is started here only when the service is paused.
            activity.seekTicker.start();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A null or empty service playlist receives the activity's playlist, is refreshed, and
            // gets the activity's shuffle mode as its play order.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setPlayOrder(activity.getShuffleMode());
            } else if (activity.playlist.matches(servicePlaylist)) {
                // Adopting the service's instance means the activity, adapter and service all
                // share one playlist object.
                activity.playlist = servicePlaylist;
                activity.audioService.refreshPlaylist();
                activity.audioService.setPlayOrder(activity.getShuffleMode());
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // The list refresh is followed by a second UI update so the playback display matches
            // the refreshed rows.
            if (activity.needsListRefresh) {
                activity.refreshList(activity.getListView());
                activity.updatePlaybackUi();
            }
        }
        activity.updatePlayPauseButtons(activity.audioService.isPlaying());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
