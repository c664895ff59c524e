package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Connection class to do additional setup needed after audio service binds. */
final class AudioServiceConnection4 implements ServiceConnection
{
    /** Activity creating this object. */
    final Audio71443 activity;

    /** Constructor. */
    AudioServiceConnection4(Audio71443 main)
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
        activity.serviceConnected = true;
        // Update seek bar
        activity.refreshSeekBar();
        activity.refreshSeekBar();
        // A paused service makes the current time blink
        if (activity.audioService.getState() == PlaybackState.Paused)
            activity.startBlinking();
        // Check if the playlists match and update playlist if needed
        if ((activity.playlist != null) && (activity.audioService != null))
        {
            Playlist audioPlaylist = activity.audioService.getPlaylist();
            // When the service has no playlist or an empty one, it takes this activity's playlist.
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
                // When the playlists match, the activity adopts the service's instance and the
                // adapter is pointed at it, so both work on the same object. When they differ,
                // neither side changes here.
                activity.audioService.refreshPlaylist();
                activity.audioService.setPlayOrder(activity.getShuffleMode());
                PlaylistAdapter adapter =
                    (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(audioPlaylist);
            }
            // A pending sync plays the first track once, then is cleared.
            if (activity.needsPlaylistSync)
            {
                activity.playFirstTrack();
                activity.clearPlaylistSync();
            }
        }
        // Do any other initialization related to showing audio service status
        activity.updateModeIcons();
    }
    
    /** Called when connection to audio service is lost. */
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.serviceConnected = false;
    }
}
