/*
 * Links Audio71447 to the AudioService. On connect it stores the service, refreshes the seek bar
 * and reconciles the activity's playlist with the service's. It may also start the first track and
 * then updates the mode icons. On disconnect it only clears bound.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionV2
    implements ServiceConnection {

    final Audio71447 activity;

    PlaybackServiceConnectionV2(Audio71447 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.bound = true;
        activity.refreshSeekBar();
        activity.refreshSeekBar();
        // A paused service triggers pauseTicker at once, before any playlist is compared.
        if (activity.audioService.getState() == PlaybackState.Paused)
            activity.pauseTicker();
        // audioService was already dereferenced above, so only a missing activity playlist skips
        // this block.
        if (activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            // A non-empty service playlist wins and replaces the activity's playlist when they
            // match. An empty or missing one gets the activity's playlist instead.
            if (playlist != null && playlist.size() != 0)
            {
                // A matching service playlist becomes the activity's and the adapter's playlist. A
                // non-empty one that does not match leaves both playlists as they are.
                if (activity.playlist.matches(playlist))
                {
                    activity.playlist = playlist;
                    activity.audioService.refreshPlaylist();
                    activity.audioService.setPlayOrder(activity.getPlayOrder());
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setPlayOrder(activity.getPlayOrder());
            }
            // needsPlaylistSync makes playTrack(0) run on this connect and is then cleared, so a
            // later connect skips it unless the flag is set again.
            if (activity.needsPlaylistSync)
            {
                activity.playTrack(0);
                activity.needsPlaylistSync = false;
            }
        }
        activity.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.bound = false;
    }
}
