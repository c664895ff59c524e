package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, binds the playback service to the activity and reconciles the two playlists.
 */
final class PlaybackServiceConnection2
    implements ServiceConnection {

    final Audio71446 activity;

    PlaybackServiceConnection2(Audio71446 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.bound = true;
        activity.updateSeekBar();
        activity.updateSeekBar();
        // A paused service starts the current time blinking before the playlists are compared.
        if (activity.audioService.getState() == PlaybackState.Paused)
            activity.startProgressBlink();
        if (activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            // A non-empty service playlist wins and replaces the activity's playlist when they
            // match. An empty or missing one gets the activity's playlist instead.
            if (playlist != null && playlist.size() != 0)
            {
                if (activity.playlist.matches(playlist))
                {
                    activity.playlist = playlist;
                    activity.audioService.refreshPlaylist();
                    activity.audioService.setPlayOrder(activity.getShuffleMode());
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setPlayOrder(activity.getShuffleMode());
            }
            // The first track is played only while needsPlaylistSync is set, which is then cleared.
            if (activity.needsPlaylistSync)
            {
                activity.playTrack(0);
                activity.needsPlaylistSync = false;
            }
        }
        activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared. audioService keeps its last reference.
        activity.bound = false;
    }
}
