package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio71439 to the playback service and reconciles the two playlists on connect.
 */
final class AudioServiceConnection3 implements ServiceConnection {
    final Audio71439 player;

    AudioServiceConnection3(Audio71439 audio71439) {
        this.player = audio71439;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        player.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        player.serviceBound = true;
        player.refreshPlayerUi();
        Audio71439.resetProgressDisplay();
        if(player.audioService.getState() == PlaybackState.Paused)
            player.showPausedState();
        if(player.playlist != null && this.player.audioService != null) {
            Playlist playlist = player.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the activity's playlist and is
            // prepared at the current track index.
            if(playlist == null || playlist.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refreshPlaylist();
                this.player.audioService.setCurrentIndex(Audio71439.currentTrackIndex());
            } else if(player.playlist.matches(playlist)) {
                player.playlist = playlist;
                player.audioService.refreshPlaylist();
                this.player.audioService.setCurrentIndex(Audio71439.currentTrackIndex());
                Audio71439.currentTrackIndex();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)player.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Audio71439.currentTrackIndex();
            // List and track-info state are restored only after the playlist is settled.
            if(player.syncPending) {
                player.restoreListState();
                player.restoreTrackInfo();
            }
        }
        player.updateAfterConnect();
    }

    /**
     * Only the bound flag is cleared. audioService keeps its reference here.
     */
    public final void onServiceDisconnected(ComponentName componentname) {
        player.serviceBound = false;
    }
}
