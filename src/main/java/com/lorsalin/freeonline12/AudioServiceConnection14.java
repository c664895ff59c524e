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
        // The binder is cast to ServiceBinder. The field is set before onAudioServiceConnected so
        // that call can use it.
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.audioServiceBound = true;
        audio.onAudioServiceConnected();

        Audio71417.access$3900();
        if(audio.audioService.getState() == PlaybackState.Paused)
            Audio71417.access$6400(audio);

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
                    audio.audioService.setPlaybackOptions(Audio71417.access$4600());

                    // Update the playlist adapter
                    Audio71417.access$4600();
                    final PlaylistAdapter playlistAdapter =
                        (PlaylistAdapter) audio.getListAdapter();
                    if(playlistAdapter != null) playlistAdapter.setPlaylist(playlist);
                }
            }
            else {
                // Post the local playlist to the audio service for playback
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setPlaybackOptions(Audio71417.access$4600());
            }

            Audio71417.access$4600();
            // refreshOnConnect adds two extra calls. access$6700 runs whether or not a playlist
            // exists.
            if(audio.refreshOnConnect) {
                Audio71417.access$7200(audio);
                Audio71417.access$7300(audio);
            }
        }

        Audio71417.access$6700(audio);
    }

    @Override
    public void onServiceDisconnected(final ComponentName className) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        audio.audioServiceBound = false;
    }
}
