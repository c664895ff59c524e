package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Set play service for this activity. */
final class PlayerServiceConnection8
        implements ServiceConnection
{

    private final Audio71401 activity;

    PlayerServiceConnection8(final Audio71401 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(
            final ComponentName className,
            final IBinder service)
    {
        // Get client connection to audio service.
        activity.audioService =
                (AudioService) ((ServiceBinder) service).getService();
        // audioService is assigned before anything below reads it.
        activity.serviceConnected = true;

        activity.updateSeekBar();


        if (activity.audioService.getState() == PlaybackState.Paused)
        {
            activity.progressIndicator.start();
        }

        if (activity.playlist != null
                && activity.audioService != null)
        {
            final Playlist audioServicePlaylist =
                    activity.audioService.getPlaylist();
            // A missing or empty player service playlist is replaced by
            // this activity's playlist.
            if (audioServicePlaylist == null
                    || audioServicePlaylist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setPlayOrder(activity.getPlaylistMode());
            }
            else if (activity.playlist.matches(
                            audioServicePlaylist))
            {
                // Use the player service playlist for this activity.
                activity.playlist = audioServicePlaylist;
                activity.audioService.refreshPlaylist();
                activity.audioService.setPlayOrder(activity.getPlaylistMode());

                // The adapter is switched too, so the list and the service hold the same Playlist
                // instance.
                final PlaylistAdapter listAdapter =
                        (PlaylistAdapter) activity.getListAdapter();
                if (listAdapter != null)
                {
                    listAdapter.setPlaylist(
                            audioServicePlaylist);
                }
            }

            // When the service holds a different non-empty playlist, neither side was changed
            // above.
            // pendingSync is acted on only when this activity has a playlist.
            if (activity.pendingSync)
            {
                activity.bindListView(activity.getListView());
                activity.updateSeekBar();
            }
        }

        activity.updatePlayPauseButtons(activity.audioService.isPlaying());
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className)
    {
        // Only the flag is cleared here. audioService keeps its last reference.
        activity.serviceConnected = false;
    }

}
