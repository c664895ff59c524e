/*
 * Receives the playback service once the binding is made and stores it, with the bound flag, on
 * the Audio71448 activity. It then refreshes the playback display and reconciles the activity's
 * playlist with the service's playlist. A missing or empty service playlist is replaced by the
 * activity's playlist. A matching playlist is adopted by the activity and its list adapter. A
 * different non-empty playlist is left as it is. A pending selection restore then plays the first
 * track, and the indicators are refreshed last.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * <p>Service connection for the audio playback service.
 * Stores the AudioService reference and synchronizes the playlist upon connection.</p>
 */
final class AudioPlayerConnection implements ServiceConnection {

    final Audio71448 audioActivity;

    AudioPlayerConnection(Audio71448 audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        audioActivity.audioService = (AudioService)((ServiceBinder)service).getService();
        audioActivity.serviceBound = true;

        audioActivity.refreshPlaybackUi();
        audioActivity.refreshPlaybackUi();

        // Only a paused player starts the blinking at this point.
        if (audioActivity.audioService.getState() == PlaybackState.Paused) {
            audioActivity.seekTicker.start();
        }

        // Initialize and synchronize playlist
        if (audioActivity.playlist != null && audioActivity.audioService != null) {
            Playlist serviceList = audioActivity.audioService.getPlaylist();
            // An empty service playlist is treated like a missing one: the activity's list is
            // handed over, refreshed, and given the current shuffle mode.
            if (serviceList == null || serviceList.size() == 0) {
                audioActivity.audioService.setPlaylist(audioActivity.playlist);
                audioActivity.audioService.refreshPlaylist();
                audioActivity.audioService.setPlayOrder(audioActivity.getShuffleMode());

            } else {
                // When the two lists do not match, neither side is changed, and the service keeps
                // playing its own list.
                if (audioActivity.playlist.matches(serviceList)) {
                    audioActivity.playlist = serviceList;
                    audioActivity.audioService.refreshPlaylist();
                    audioActivity.audioService.setPlayOrder(audioActivity.getShuffleMode());
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)audioActivity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(serviceList);
                    }
                }
            }

            if (audioActivity.restoreSelectionPending) {
                // Index 0 is played before the flag is cleared. This only happens when the
                // activity has a playlist; otherwise the flag stays set for a later connection.
                audioActivity.playTrack(0);
                audioActivity.restoreSelectionPending = false;
            }
        }

        Audio71448.refreshIndicators(audioActivity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; the audioService reference stays as it was.
        audioActivity.serviceBound = false;
    }
}
