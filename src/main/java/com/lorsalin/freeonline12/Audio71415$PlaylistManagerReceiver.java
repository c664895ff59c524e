/*
 * Applies the results from Audio71415_PlaylistManager to an Audio71415 activity. A loaded or
 * expanded playlist is read from the manager's static current playlist and replaces the activity's
 * playlist. It takes its repeat and shuffle modes from preferences, is synced into the audio
 * service, and the list and mode indicators are redrawn. A playlist that could not be loaded
 * triggers expandPlaylist, and the PLAYLIST_EXPANDED answer to that request comes back to this
 * receiver. Expansion progress is hidden when expansion finishes or reports ERROR_EXPANDING.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71415$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio71415 activity;

    public Audio71415$PlaylistManagerReceiver(Audio71415 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.lorsalin.freeonline12.Audio71415.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // This is computed before the playlist is replaced. It is true when the service has no
            // playlist or was playing the activity's previous one, and only then is the new
            // playlist pushed to the service below.
            boolean syncService = activity.audioService != null && (
                activity.audioService.getPlaylist() == null ||
                activity.audioService.getPlaylist().hasSameOrder(
                    activity.playlist));
            // The modes are read from preferences and applied after loading, so the user's current
            // shuffle and repeat choices replace whatever the loaded playlist carried.
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder shuffleMode = activity.getShuffleMode();
            final Playlist loadedPlaylist = Audio71415_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity, the list and the service unchanged.
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);

                Audio71415.syncServicePlaylistWithActivityPlaylist(activity,
                    activity.playlist);

                Audio71415.refreshListAdapter(activity, activity.getListView());
                Audio71415.refreshModeIndicators(activity);
                // A loaded playlist is saved back straight away. The expanded branch does not do
                // this, because expandPlaylist already asks the manager to save after expanding.
                activity.savePlaylist();
                if (syncService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.
                        refreshPlaylist();
                }
                activity.refreshPlayerControls();
                // If the service is paused on this playlist, the current time blinks again.
                if (activity.audioService != null &&
                    activity.isPlayingPlaylist() &&
                    activity.audioService.getState() == PlaybackState.Paused)
                {
                    Audio71415.startProgressTimer(activity);
                }
            }
        }
        else if ("com.lorsalin.freeonline12.Audio71415.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            activity.expandPlaylist();
        }
        else if ("com.lorsalin.freeonline12.Audio71415.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean syncService = activity.audioService != null && (
                activity.audioService.getPlaylist() == null ||
                activity.audioService.getPlaylist().hasSameOrder(
                    activity.playlist));
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder shuffleMode = activity.getShuffleMode();
            final Playlist loadedPlaylist =
                Audio71415_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);

                Audio71415.syncServicePlaylistWithActivityPlaylist(activity,
                    activity.playlist);

                Audio71415.refreshListAdapter(activity, activity.getListView());
                Audio71415.refreshModeIndicators(activity);
                if (syncService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.
                        refreshPlaylist();
                }
            }
            // Progress is hidden even when no expanded playlist is available.
            activity.hideExpandingProgress();
        }
        else if (!"com.lorsalin.freeonline12.Audio71415.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.lorsalin.freeonline12.Audio71415.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String statusString = intent.getStringExtra(
                "com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideExpandingProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
