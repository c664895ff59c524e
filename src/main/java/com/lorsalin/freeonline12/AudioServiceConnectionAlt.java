package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Connection class to do additional setup needed after audio service binds. */
final class AudioServiceConnectionAlt implements ServiceConnection
{
    /** Activity creating this object. */
    final Audio71444 activity;

    /** Constructor. */
    AudioServiceConnectionAlt(Audio71444 main)
    {
        // Save activity for later use
        activity = main;
    }
    
    /** Called when connection is created to audio service. */
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // Get service binder after it is connected
        activity.audioService = (AudioService)((ServiceBinder)service).getService();
        // The service and the flag are set first, so the refresh calls below see the bound
        // service.
        activity.serviceBound = true;
        // Update seek bar
        activity.updateSeekBar();
        activity.updateSeekBar();
        // A paused service makes the current time blink
        if (activity.audioService.getState() == PlaybackState.Paused)
            activity.startProgressTicker();
        // Check if the playlists match and update playlist if needed
        if ((activity.playlist != null) && (activity.audioService != null))
        {
            Playlist audioPlaylist = activity.audioService.getPlaylist();
            // A service with no playlist or an empty one receives this activity's playlist.
            if ((audioPlaylist == null) || (audioPlaylist.size() == 0))
            {
                // Assign our playlist to the audio service
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setPlayOrder(activity.getShuffleMode());
            }
            else if (activity.playlist.matches(audioPlaylist))
            {
                // Update to the playlist the audio service is using
                activity.playlist = audioPlaylist;
                // On a match the activity adopts the service's instance and rebinds the adapter to
                // it, so both share one object. When the playlists differ, neither changes here.
                activity.audioService.refreshPlaylist();
                activity.audioService.setPlayOrder(activity.getShuffleMode());
                PlaylistAdapter adapter =
                    (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(audioPlaylist);
            }
            // A pending sync plays the first track once, then is cleared.
            if (activity.pendingSync)
            {
                activity.playTrack(0);
                activity.clearPendingSync();
            }
        }
        // Do any other initialization related to showing audio service status
        activity.updateModeIndicators();
    }
    
    /** Called when connection to audio service is lost. */
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.serviceBound = false;
    }
}
