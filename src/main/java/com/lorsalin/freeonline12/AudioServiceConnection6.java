/*
 * On connect, stores the AudioService, marks it bound, refreshes the seek bar and starts the
 * progress ticker if playback is paused. It then reconciles the activity's playlist with the
 * service's, and finally syncs the play/pause buttons with the service's state. On disconnect it
 * only clears the bound flag.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6 implements ServiceConnection {
    final Audio71374 activity;
    AudioServiceConnection6(Audio71374 a_71374) {
        activity = a_71374;
    }
    @Override
    public final void onServiceConnected(ComponentName name, IBinder iservice) {
        activity.audioService = (AudioService) ((ServiceBinder)iservice).getService();
        activity.serviceBound = true;
        activity.refreshSeekBar();
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.progressTicker.start();
        }
        if (null != activity.playlist && null != activity.audioService) {
            Playlist newPlayList = activity.audioService.getPlaylist();
            // A service without a playlist, or with an empty one, takes the activity's playlist
            // along with the activity's play order.
            if (null == newPlayList || 0 == newPlayList.size()) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setPlayOrder(activity.getPlaylistMode());
            } else if (activity.playlist.matches(newPlayList)) {
                activity.playlist = newPlayList;
                activity.audioService.refreshPlaylist();
                activity.audioService.setPlayOrder(activity.getPlaylistMode());
                PlaylistAdapter itemAdapter =
                    (PlaylistAdapter)activity.getListAdapter();
                if (null != itemAdapter) {itemAdapter.setPlaylist(newPlayList);}
            }
            // The list and the seek bar are brought up to date only when the activity has a
            // playlist and restoreOnConnect is set.
            if (activity.restoreOnConnect) {
                activity.updateListAdapter(activity.getListView());
                activity.refreshSeekBar();
            }
        }
        // Reads the playing state after the playlist has been reconciled.
        activity.updatePlayPauseButtons(activity.audioService.isPlaying());
    }
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }        
}
