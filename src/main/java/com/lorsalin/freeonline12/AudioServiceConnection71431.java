/*
 * Binds Audio71431 to the AudioService and keeps the two playlists in step. The service reference
 * and serviceBound are stored first, then the seek bar is refreshed and a paused service starts
 * the progress blink. When the screen has a playlist, a matching non-empty service playlist is
 * adopted and an empty or missing one is filled, after which a pending initial load plays track 0.
 * The mode indicators are redrawn last on every connect.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles the playlists of the two.
 */
final class AudioServiceConnection71431 implements ServiceConnection {
    /**
     * Activity whose fields both callbacks overwrite.
     */
    final Audio71431 activity;

    AudioServiceConnection71431(Audio71431 a) {
        activity = a;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The cast only holds for a service in the same process that returns a ServiceBinder.
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioService = (AudioService) binder.getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        activity.updateSeekBar();
        // startProgressBlink runs only for Paused. This callback leaves the blink alone in every
        // other state.
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.startProgressBlink();
        }
        // A non-empty service playlist wins when it matches: the activity adopts it and the
        // adapter is pointed at it. An empty or missing one is replaced by the activity's
        // playlist.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // A non-empty service playlist that does not match stays in the service, and the
            // activity keeps its own.
            if (playlist != null && playlist.size() != 0) {
                if (activity.playlist.matches(playlist)) {
                    activity.playlist = playlist;
                    activity.audioService.refreshPlaylist();
                    activity.audioService.setPlayOrder(activity.getShuffleMode());
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setPlayOrder(activity.getShuffleMode());
            }
            // The pending load runs once here, after both playlists agree, and the flag is then
            // cleared.
            if (activity.pendingInitialLoad) {
                // pendingInitialLoad is cleared only after playTrack returns, so an exception
                // thrown there leaves it set for the next connect.
                activity.playTrack(0);
                activity.pendingInitialLoad = false;
            }
        }
        // This runs even when the screen has no playlist, so the indicators are redrawn on every
        // connect.
        activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService keeps the old reference. Only serviceBound marks it as stale.
        activity.serviceBound = false;
    }
}
