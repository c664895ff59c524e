/*
 * Applies Audio71423_PlaylistManager broadcasts to the Audio71423 screen. No playlist is read from
 * the intent: it is taken from the manager's static current-playlist slot, given the persisted
 * repeat mode and play order, installed in the activity's list adapter and, through
 * syncServicePlaylist, handed to a bound AudioService. A failed load starts an expansion, and
 * expansion results or expansion errors clear the refresh spinner.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Listen for changing playlist state and update the activity appropriately. */
public class Audio71423$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio71423 activity;

    public Audio71423$PlaylistManagerReceiver(Audio71423 activity)
    {
        this.activity = activity;
    }

    /**
     * Installs the playlist the manager has loaded or expanded, reapplies the persisted modes and
     * hands it to the service. A missing saved playlist triggers expansion.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.lorsalin.freeonline12.Audio71423.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Decided before the playlist is replaced. The service is restarted only if it is
            // bound and either has no playlist or already holds this activity's playlist.
            boolean restart = true;

            // Example: an unbound service gives false; a bound service with no playlist keeps
            // true; a bound service playing another screen's playlist gives false, so that
            // playback is left alone.
            if (this.activity.audioService == null ||
                (this.activity.audioService.getPlaylist() != null &&
                 !this.activity.audioService.getPlaylist().matches(this.activity.playlist)))
            {
                restart = false;
            }

            // Persisted modes override whatever the loaded playlist carried.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getShuffleMode();
            Playlist playlist;

            // The manager hands the loaded playlist over through its static slot rather than in
            // the intent, so the slot must hold this screen's playlist when the broadcast is
            // handled.
            playlist = Audio71423_PlaylistManager.getCurrentPlaylist();

            // A null slot leaves the current playlist, the adapter and the indicators unchanged.
            if (playlist != null)
            {
                // The old playlist object is replaced, so the adapter still shows the old one
                // until updateListAdapter runs below.
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);

                // Runs before the adapter update and the restart step, and may already hand the
                // new playlist to the service.
                syncServicePlaylist(this.activity.playlist);

                // Creates the adapter on the first load, restores the saved scroll position and
                // may start auto-play of track 0.
                this.activity.updateListAdapter(this.activity.getListView());

                this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());

                // Writes the loaded playlist back through the manager.
                this.activity.savePlaylist();

                // restart is true only with a bound service, so audioService is non-null here.
                if (restart)
                {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }

                // Re-enables the seek bar and refreshes the times now that the service may hold
                // this playlist.
                this.activity.updateSeekBar();

                // A paused service gets the blinking time back after the reload.
                if (this.activity.audioService != null &&
                    this.activity.isPlayingPlaylist() &&
                    this.activity.audioService.getState() == PlaybackState.Paused)
                {
                    if (this.activity.progressTicker != null)
                    {
                        this.activity.progressTicker.start();
                    }
                }
            }
        }
        else if ("com.lorsalin.freeonline12.Audio71423.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No saved playlist could be loaded, so one is built from the resource arrays.
            this.activity.expandPlaylist();
        }
        else if ("com.lorsalin.freeonline12.Audio71423.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean restart = true;

            if (this.activity.audioService == null ||
                (this.activity.audioService.getPlaylist() != null &&
                 !this.activity.audioService.getPlaylist().matches(this.activity.playlist)))
            {
                restart = false;
            }

            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getShuffleMode();
            // The expanded playlist comes from the same static slot that expandPlaylist filled
            // with an empty playlist before starting the manager.
            Playlist playlist = Audio71423_PlaylistManager.getCurrentPlaylist();

            if (playlist != null)
            {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);

                // Same sequence as PLAYLIST_LOADED, except that nothing is saved here and neither
                // the seek bar nor the blinking is refreshed.
                syncServicePlaylist(this.activity.playlist);

                this.activity.updateListAdapter(this.activity.getListView());

                this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());

                if (restart)
                {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
            }

            // Hidden even when no playlist came back.
            this.activity.hideRefreshProgress();
        }
        else if ("com.lorsalin.freeonline12.Audio71423.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.lorsalin.freeonline12.Audio71423.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // The status arrives as an enum name in this extra; a broadcast without it is ignored.
            String statusStr = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");

            if (statusStr != null)
            {
                // valueOf throws for an unknown status; only ERROR_EXPANDING changes anything.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);

                switch (status)
                {
                case ERROR_EXPANDING:
                    this.activity.hideRefreshProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }

    // Carries the service's current track over to the new playlist and hands it to the service.
    private void syncServicePlaylist(Playlist playlist)
    {
        // Nothing happens while the service is unbound or the new playlist is null; the service
        // then keeps what it holds.
        if (this.activity.audioService != null && playlist != null)
        {
            Playlist aPlaylist = this.activity.audioService.getPlaylist();

            if (aPlaylist != null)
            {
                Playlist.sync();

                // With equal contents the indices already line up, so only the playback state is
                // copied.
                if (!aPlaylist.matches(this.activity.playlist))
                {
                    // For a different playlist, returns without handing the new one to the
                    // service.
                    if (!aPlaylist.matches(playlist))
                    {
                        return;
                    }

                    // Example: the service is at index 3; if item 3 of its playlist is the item it
                    // plays, index 3 is carried over unchanged.
                    int trackIndex = aPlaylist.getCurrentIndex();

                    // If the service's index does not point at the item it is playing, that item
                    // is searched in the new playlist, then by URI. A result of -1 leaves the new
                    // playlist's index unchanged.
                    if (trackIndex == -1 ||
                        !AudioItem.isSame(
                            aPlaylist.getItem(trackIndex),
                            this.activity.audioService.getCurrentItem()))
                    {
                        AudioItem item = this.activity.audioService.getCurrentItem();
                        if (item != null)
                        {
                            // Example: the playing item sits at index 5 of the new playlist, so
                            // trackIndex becomes 5; if it is absent there, a match by URI is tried
                            // instead.
                            trackIndex =
                                playlist.indexOf(item);
                            if (trackIndex == -1)
                            {
                                trackIndex =
                                    playlist.indexOfUri(item.getUrl());
                            }
                        }
                        else
                        {
                            trackIndex = -1;
                        }
                    }

                    if (playlist.isValidIndex(trackIndex))
                    {
                        playlist.setCurrentIndex(trackIndex);
                    }
                }

                // Reached whenever the service holds a playlist and no early return was taken; the
                // new playlist takes over the service's playback state.
                playlist.setState(
                    this.activity.audioService.getState());
            }

            // Also reached when the service had no playlist.
            this.activity.audioService.setPlaylist(playlist);
            // refreshPlaylist follows setPlaylist on every path in these receivers and the
            // activity that hands the service a playlist.
            this.activity.audioService.refreshPlaylist();
        }
    }
}
