/*
 * On connect, stores the player service and refreshes the seek bar. It starts the progress ticker
 * when playback is paused. It then reconciles the activity's playlist with the service's, adopting
 * the service's list when they match or giving the activity's list to a service that has none.
 * Finally it plays track 0 if a sync was requested and updates the shuffle and repeat indicators.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Service connection for audio player
final class PlayerServiceConnection3 implements ServiceConnection {
    final Audio71451 activity;
    
    PlayerServiceConnection3(Audio71451 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService)((ServiceBinder)service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        activity.updateSeekBar();
        
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.progressTicker.start();
        }
        
        // audioService was just assigned, so this check only matters if getService returned null.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist serviceList = activity.audioService.getPlaylist();
            
            // When the service already has a non-empty list, it is adopted only if it matches, so
            // the activity and adapter share the service's instance. A non-matching list is left
            // alone on both sides.
            if (serviceList != null && serviceList.size() != 0) {
                if (activity.playlist.matches(serviceList)) {
                    activity.playlist = serviceList;
                    activity.audioService.refreshPlaylist();
                    activity.audioService.setPlayOrder(activity.getShuffleMode());
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            } else {
                // A null or empty service list is replaced by the activity's playlist, with play
                // order taken from the activity's shuffle mode.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setPlayOrder(activity.getShuffleMode());
            }
            
            
            // The playlist is in place at this point, so track 0 plays from it. The flag is then
            // cleared so a reconnect does not play again; with no playlist the flag stays set.
            if (activity.needsPlaylistSync) {
                activity.playTrack(0);
                activity.needsPlaylistSync = false;
            }
        }
        
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its reference.
        activity.serviceBound = false;
    }
}
