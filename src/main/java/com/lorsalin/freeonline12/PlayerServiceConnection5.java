package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for the audio player service.
 * <p>
 * When the service binds, restores or syncs the active playlist,
 * wires up the player controls, and shows the paused state if the
 * player was already paused when the activity reconnected.
 */
final class PlayerServiceConnection5 implements ServiceConnection {
    /** Creates the connection bound to the given activity instance. */
    PlayerServiceConnection5(Audio71388 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Bind to local service
        ServiceBinder binder = (ServiceBinder) service;
        // The cast throws unless the binder is a ServiceBinder returning an AudioService, so this
        // connection fits only a local binding.
        audio.audioService = (AudioService)binder.getService();
        audio.serviceBound = true;
        // Hook up the service to the player controls
        audio.refreshPlayerControls();
        // When resuming from a paused instance, ensure the player is
        // showing the correct state
        if (audio.audioService.getState() == PlaybackState.Paused) {
            // This runs before the playlist check, so the paused state shows even when no local
            // playlist exists.
            audio.seekTicker.start();
        }
        // Restore the previous playlist or synchronize with the service
        if (audio.playlist != null && audio.audioService != null) {
            // audioService was set above, so only a null local playlist skips this block.
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // An empty or missing service playlist receives the local one; otherwise a matching
            // service list replaces the local playlist and the adapter's.
            if (servicePlaylist == null ||
                    servicePlaylist.size() == 0) {
                // When the service is empty, just set the current playlist
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setPlayOrder(audio.getShuffleMode());
            } else if (audio.playlist.matches(servicePlaylist)) {
                // Otherwise, replace the current playlist with the service's
                audio.playlist = servicePlaylist;
                audio.audioService.refreshPlaylist();
                audio.audioService.setPlayOrder(audio.getShuffleMode());
                PlaylistAdapter adapter = (PlaylistAdapter)
                        audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // The sync runs whether or not playlists were swapped, whenever needsPlaylistSync is
            // set.
            if (audio.needsPlaylistSync) {
                audio.refreshList(audio.getListView());
                audio.refreshPlayerControls();
            }
        }
        // Runs on every connect, including when the local playlist is null.
        audio.updatePlayPauseButtons(audio.audioService.isPlaying());
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared here; audioService keeps its last reference.
        audio.serviceBound = false;
    }

    /** The activity instance to configure upon connection. */
    private final Audio71388 audio;
}
