package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection of the Audio71442 class to the AudioService.
 */
final class PlayerServiceConnection2 implements ServiceConnection
{

    final Audio71442 audio;

    PlayerServiceConnection2(Audio71442 audio)
    {
        this.audio = audio;
    }

    /**
     * Expects a ServiceBinder wrapping an AudioService. Any other binder throws ClassCastException
     * here.
     */
    public void onServiceConnected(ComponentName componentName, IBinder ibinder)
    {
        //Retrieve the AudioService object from the binder object.
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.audioServiceBound = true;

        audio.updateSeekBar();

        audio.updateSeekBar();

        // Only the Paused state starts the current time blinking here.
        if(audio.audioService.getState() == PlaybackState.Paused)
        {
            audio.startProgressBlink();
        }

        //If the AudioService holds a different version of this playlist,
        //the version from the AudioService is taken over.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist tempPlaylist = audio.audioService.getPlaylist();
            // A missing or empty service playlist is filled from this activity. Otherwise a
            // matching service playlist replaces the local one and the adapter's.
            if(tempPlaylist == null || tempPlaylist.size() == 0){
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setPlayOrder(audio.getShuffleMode());
            } else {
                if(audio.playlist.matches(tempPlaylist)) {
                    audio.playlist = tempPlaylist;
                    audio.audioService.refreshPlaylist();
                    audio.audioService.setPlayOrder(audio.getShuffleMode());
                    //Change the playlist of the adapter.
                    PlaylistAdapter arrayadapter = (PlaylistAdapter)audio.getListAdapter();
                    if(arrayadapter != null) {
                        arrayadapter.setPlaylist(tempPlaylist);
                    }
                }

            }

            // The first track is played only when a local playlist exists, and needsPlaylistSync is
            // cleared then.
            if (audio.needsPlaylistSync) {
                //Play the first track.
                audio.playTrack(0);
                audio.needsPlaylistSync = false;
            }

        }

        audio.updateModeIndicators();

    }

    public void onServiceDisconnected(ComponentName componentname)
    {
        audio.audioServiceBound = false;
    }

}
