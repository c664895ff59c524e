/*
 * Handles playlist manager broadcasts for Audio71382. A loaded or expanded playlist is taken from
 * Audio71382_PlaylistManager.getCurrentPlaylist and given the saved repeat and shuffle modes. It
 * is then handed to the audio service and shown in the list; the loaded path also saves it and
 * resyncs the seek bar. PLAYLIST_NOT_LOADED triggers expandPlaylist, whose PLAYLIST_EXPANDED
 * result later comes back here. An ERROR whose status is ERROR_EXPANDING hides the refresh
 * spinner.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71382$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist, service and views are updated; receipt happens on the main
     * thread.
     */
    final Audio71382 activity;

    public Audio71382$PlaylistManagerReceiver(Audio71382 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // playlistIsPlaying is computed before the playlist is replaced. It stays true only when a
        // service is bound and its playlist is null or matches the activity's old playlist; a
        // missing service makes it false, which also keeps the later setPlaylist call from running
        // on null.
        boolean playlistIsPlaying = true;
        String action = intent.getAction();
        if ("com.lorsalin.freeonline12.Audio71382.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                playlistIsPlaying = false;
            }
            // Modes are read from shared preferences before the swap, so the user's saved choice
            // overrides whatever the stored playlist carried.
            RepeatMode originalRepeatMode = activity.getRepeatMode();
            PlayOrder originalPlayOrder = activity.getPlaylistMode();
            Playlist playlist = Audio71382_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(originalRepeatMode);
                activity.playlist.setPlayOrder(originalPlayOrder);
                // syncServicePlaylist carries the service's current index and state onto the new
                // list when the service was playing the same tracks.
                Audio71382.syncServicePlaylist(activity, activity.playlist);
                Audio71382.updateListAdapterOf(activity, activity.getListView());
                Audio71382.updateModeIndicators(activity);
                // savePlaylist sets the manager's current playlist to this list and starts a SAVE,
                // so the freshly loaded list is written back with the modes applied above.
                activity.savePlaylist();
                if (playlistIsPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                // The seek bar is resynced because the playlist object changed and
                // isPlayingPlaylist may now give a different answer.
                Audio71382.refreshesSeekBar();
                activity.updateSeekBar();
                Audio71382.tracksPositionWithoutSeekBar();
                // A paused service keeps the ticker running, as in the Paused case of the playback
                // receiver.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    Audio71382.startSeekTicker(activity);
                }
                Audio71382.tracksCacheChanges();
            }
        } else
        if ("com.lorsalin.freeonline12.Audio71382.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved copy exists, so the playlist is built from resources; the result
            // arrives as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else
        if ("com.lorsalin.freeonline12.Audio71382.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same test as the loaded branch, taken before the playlist is replaced. This path
            // does not save or resync the seek bar, since expandPlaylist already asked the manager
            // to save after expanding.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                playlistIsPlaying = false;
            }
            RepeatMode originalRepeatMode = activity.getRepeatMode();
            PlayOrder originalPlayOrder = activity.getPlaylistMode();
            Playlist playlist = Audio71382_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(originalRepeatMode);
                activity.playlist.setPlayOrder(originalPlayOrder);
                Audio71382.syncServicePlaylist(activity, activity.playlist);
                Audio71382.updateListAdapterOf(activity, activity.getListView());
                Audio71382.updateModeIndicators(activity);
                if (playlistIsPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                Audio71382.tracksCacheChanges();
            }
            // The spinner shown by expandPlaylist is hidden even when no playlist came back.
            activity.hideRefreshProgress();
        } else
        if (!"com.lorsalin.freeonline12.Audio71382.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.lorsalin.freeonline12.Audio71382.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR reaches here, because PLAYLIST_SAVED is excluded before the ERROR test.
            // PlaylistStatus.valueOf throws for an unknown status name.
            String updateStatus = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
            if (updateStatus != null) {
                // Only ERROR_EXPANDING has an effect; other error statuses leave the spinner as it
                // is.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(updateStatus);
                switch (playlistStatus) {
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
