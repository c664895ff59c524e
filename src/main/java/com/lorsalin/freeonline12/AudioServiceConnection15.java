/*
 * Binds the activity to the playback service and brings both into agreement once the binding is
 * made. On connect it stores the service and refreshes the controls. It starts the progress ticker
 * for a paused track, reconciles the activity's playlist with the service's, and finally syncs the
 * play/pause buttons. On disconnect only the connected flag is cleared, so the stored service
 * reference keeps its last value. The callbacks write straight into the activity's fields; the
 * activity's serviceConnected and audioService are the state both sides share.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection15 implements ServiceConnection {
    AudioServiceConnection15(Audio71421 audio) {
        this.audio = audio;
    }
    
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Keep the service instance so we can interact with it
        audio.audioService = (AudioService) ((ServiceBinder)service).getService();
        // The flag is set right after the service is stored, so the refresh below runs with both
        // already in place.
        audio.serviceConnected = true;
        
        audio.updateControls();
        
        
        // Only a paused state starts the ticker here; other states leave it as it was.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.progressTicker.start();
        }
        
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // A non-empty service playlist replaces ours and the adapter's only if it matches; an
            // empty or missing one is replaced by ours.
            if (playlist != null && playlist.size() != 0) {
                // Adopt the service's playlist only when it matches ours
                if (audio.playlist.matches(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.refreshPlaylist();
                    // The activity's play order is pushed after the refresh, whichever playlist
                    // ends up shared.
                    audio.audioService.setPlayOrder(audio.getPlayOrder());
                    PlaylistAdapter adapter =
                        (PlaylistAdapter)audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }
            else {
                // Ours becomes the service's playlist, followed by the same refresh and play-order
                // steps as the matching case.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setPlayOrder(audio.getPlayOrder());
            }
            
            // With an initial selection still waiting, the list and the controls are refreshed
            // again now that the playlist is settled.
            if (audio.initialSelectionPending) {
                audio.updateList(audio.getListView());
                audio.updateControls();
            }
        }
        
        // This runs even when the activity has no playlist, so the buttons always follow the
        // service's playing state.
        audio.updatePlayPauseButtons(audio.audioService.isPlaying());
    }

    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceConnected = false; 
    }

    private final Audio71421 audio;
}
