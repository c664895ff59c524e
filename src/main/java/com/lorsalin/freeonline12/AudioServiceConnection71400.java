/*
 * Stores the AudioService that binds to Audio71400 and raises serviceBound, then reconciles
 * playlists whenever the screen has one. The player controls are redrawn only after the playlists
 * agree. If the service is then paused on this screen's playlist, the buttons are set to
 * not-playing and progressUpdater starts. A disconnect clears only serviceBound, and audioService
 * keeps the old reference.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Takes the bound AudioService for Audio71400 and hands it this screen's playlist. */
final class AudioServiceConnection71400 implements ServiceConnection
{
    /**
     * Activity whose fields both callbacks overwrite.
     */
    private final Audio71400 activity;

    AudioServiceConnection71400(final Audio71400 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service)
    {
        // The cast requires the binder to be a ServiceBinder. Any other binder throws
        // ClassCastException here, before anything is stored.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;

        if (activity.playlist != null)
        {
            final Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by this screen's playlist; the
            // same playlist in the service is taken over by the screen and its list.
            if (servicePlaylist == null || servicePlaylist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                // Play order comes from the screen's playlist mode and is set after
                // refreshPlaylist in both branches.
                activity.audioService.setPlayOrder(activity.getPlaylistMode());
            }
            else if (activity.playlist.matches(servicePlaylist))
            {
                // From here on the screen, the service and the adapter hold the same Playlist
                // object, so a change made through one is seen by the others.
                activity.playlist = servicePlaylist;
                activity.audioService.refreshPlaylist();
                activity.audioService.setPlayOrder(activity.getPlaylistMode());
                final PlaylistAdapter listAdapter = (PlaylistAdapter) activity.getListAdapter();
                if (listAdapter != null)
                {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }

            // pendingSync only refreshes the list adapter and is not cleared here.
            if (activity.pendingSync)
            {
                activity.refreshListAdapter(activity.getListView());
            }
        }

        activity.updatePlayerControls();
        // Both conditions must hold. A paused service that is on some other playlist leaves the
        // buttons and progressUpdater untouched.
        if (activity.isPlayingCurrentPlaylist()
                && activity.audioService.getState() == PlaybackState.Paused)
        {
            // false is passed because the service is paused.
            activity.updatePlayPauseButtons(false);
            activity.progressUpdater.start();
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className)
    {
        activity.serviceBound = false;
    }
}
