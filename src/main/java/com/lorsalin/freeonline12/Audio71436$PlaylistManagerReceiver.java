/*
 * Reacts to the playlist manager service's broadcasts for an Audio71436 screen. On a LOADED or
 * EXPANDED result it takes the playlist held by Audio71436_PlaylistManager, applies the repeat and
 * shuffle modes saved in preferences, passes it to the player service and refreshes the list and
 * mode icons. A NOT_LOADED result falls back to expandPlaylist, which rebuilds the playlist from
 * resources, and both EXPANDED and an ERROR_EXPANDING status hide the refresh progress.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71436$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio71436 activity;

    public Audio71436$PlaylistManagerReceiver(Audio71436 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.lorsalin.freeonline12.Audio71436.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before activity.playlist is replaced, so it compares the service's
            // playlist with the old local one. It is true when the service has no playlist or is
            // playing the old one, and it can only be true when audioService is non-null.
            boolean updateExisting = false;

            if (activity.audioService != null) {
                updateExisting =
                        (activity.audioService.getPlaylist() == null)
                        || activity.audioService.getPlaylist().matches(activity.playlist);
            }

            // The saved modes override whatever modes the manager's playlist carries.
            final RepeatMode repeat = activity.getRepeatMode();
            final PlayOrder order = activity.getShuffleMode();
            Playlist pl = Audio71436_PlaylistManager.getPlaylist();

            if (pl != null) {
                activity.playlist = pl;
                pl = activity.playlist;
                pl.setRepeatMode(repeat);
                pl.setPlayOrder(order);
                // syncWithService moves the service's current track and state onto the new
                // playlist before the list is rebuilt from it.
                activity.syncWithService(pl);
                activity.updateListView(activity.getListView());
                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                // The loaded playlist is written back through the manager's SAVE action.
                activity.savePlaylistFile();

                // updateExisting is only true when audioService was non-null, so the service can
                // be used here without a further null check.
                if (updateExisting) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                activity.refreshSeekBar();

                // When the service is paused on this playlist, the ticker that the audio receiver
                // starts on pause is stopped here after a reload.
                if ((activity.audioService != null)
                        && activity.isPlayingPlaylist()) {
                    if (activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.progressTicker != null) {
                            activity.progressTicker.stop();
                        }
                    }
                }
            }
        } else if ("com.lorsalin.freeonline12.Audio71436.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();
        } else if ("com.lorsalin.freeonline12.Audio71436.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same check as for a loaded playlist: the service has no playlist or is playing the
            // one about to be replaced.
            boolean updateExisting = false;

            if (activity.audioService != null) {
                updateExisting =
                        (activity.audioService.getPlaylist() == null)
                        || activity.audioService.getPlaylist().matches(activity.playlist);
            }

            final RepeatMode repeat = activity.getRepeatMode();
            final PlayOrder order = activity.getShuffleMode();
            Playlist pl = Audio71436_PlaylistManager.getPlaylist();

            if (pl != null) {
                activity.playlist = pl;
                pl = activity.playlist;
                pl.setRepeatMode(repeat);
                pl.setPlayOrder(order);
                activity.syncWithService(pl);
                activity.updateListView(activity.getListView());
                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());

                if (updateExisting) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }

            // The progress is hidden even when the manager holds no playlist, so the refresh
            // indicator does not stay on.
            activity.hideRefreshProgress();
        } else if ("com.lorsalin.freeonline12.Audio71436.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do once the playlist has been saved
        } else if ("com.lorsalin.freeonline12.Audio71436.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusString = intent
                    .getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");

            if (statusString != null) {
                // The status extra must be the exact name of a PlaylistStatus constant, or valueOf
                // throws.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusString);

                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }
}
