/*
 * Binds Audio71422 to the playback service and reconciles the two once connected. On connect it
 * stores the service, marks it bound and updates the seek bar. It starts the progress ticker for a
 * paused track and shares a playlist between activity and service using the activity's shuffle
 * mode. Last, it syncs the play/pause buttons. On disconnect only serviceBound is cleared; the
 * audioService reference stays set.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryAudioServiceConnection implements ServiceConnection {
    SecondaryAudioServiceConnection(Audio71422 audio) {
        this.audio = audio;
    }
    
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Keep the service instance so we can interact with it
        audio.audioService = (AudioService) ((ServiceBinder)service).getService();
        // The flag is set right after the service is stored, before the seek-bar update runs.
        audio.serviceBound = true;
        
        audio.updateSeekBar();
        
        
        // Only a paused state starts the ticker here; other states leave it as it was.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.progressTicker.start();
        }
        
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // A non-empty service playlist replaces ours and the adapter's only when it matches;
            // an empty or missing one is replaced by ours.
            if (playlist != null && playlist.size() != 0) {
                // Adopt the service's playlist only when it matches ours
                if (audio.playlist.matches(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.refreshPlaylist();
                    // The shuffle mode is pushed after the refresh, whichever playlist ends up
                    // shared.
                    audio.audioService.setPlayOrder(audio.getShuffleMode());
                    PlaylistAdapter adapter =
                        (PlaylistAdapter)audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }
            else {
                // Ours becomes the service's playlist, followed by the same refresh and
                // shuffle-mode steps as the matching case.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setPlayOrder(audio.getShuffleMode());
            }
            
            // While playback start is still pending, the list adapter and the seek bar are
            // refreshed once more with the settled playlist.
            if (audio.startPlaybackPending) {
                audio.updateListAdapter(audio.getListView());
                audio.updateSeekBar();
            }
        }
        
        // This runs even without an activity playlist, so the buttons always follow the service's
        // playing state.
        audio.updatePlayPauseButtons(audio.audioService.isPlaying());
    }

    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false; 
    }

    private final Audio71422 audio;
}
