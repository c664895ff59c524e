package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection14 implements ServiceConnection {
    final Audio71417 audio;
    AudioServiceConnection14(final Audio71417 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(final ComponentName className, final IBinder binder) {
        // The binder is cast to ServiceBinder. The field is set before the seek bar is updated so
        // that call can use it.
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.audioServiceBound = true;
        audio.updateSeekBar();

        if(audio.audioService.getState() == PlaybackState.Paused)
            audio.progressTicker.start();

        // Synchronize the playlist between this activity and the audio service
        if(audio.playlist != null && audio.audioService != null) {
            // A non-empty service playlist that matches replaces the UI playlist. An empty or
            // missing one is replaced by the local playlist instead.
            final Playlist playlist = audio.audioService.getPlaylist();

            // If there is a current service playlist, check whether it matches the UI playlist
            if(playlist != null && playlist.size() != 0) {
                // If the playlists match then use the service's
                // playlist for the UI
                if(audio.playlist.matches(playlist)) {
                    // From here the activity and the service share one Playlist instance.
                    audio.playlist = playlist;

                    // Update the playlist in the audio service
                    audio.audioService.refreshPlaylist();
                    audio.audioService.setPlayOrder(audio.getShuffleMode());

                    // Update the playlist adapter
                    final PlaylistAdapter playlistAdapter =
                        (PlaylistAdapter) audio.getListAdapter();
                    if(playlistAdapter != null) playlistAdapter.setPlaylist(playlist);
                }
            }
            else {
                // Post the local playlist to the audio service for playback
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setPlayOrder(audio.getShuffleMode());
            }

            // refreshOnConnect adds two extra calls. The buttons follow the service whether or not a
            // playlist exists.
            if(audio.refreshOnConnect) {
                audio.refreshList(audio.getListView());
                audio.updateSeekBar();
            }
        }

        audio.updatePlayPauseButtons(audio.audioService.isPlaying());
    }

    @Override
    public void onServiceDisconnected(final ComponentName className) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        audio.audioServiceBound = false;
    }
}
