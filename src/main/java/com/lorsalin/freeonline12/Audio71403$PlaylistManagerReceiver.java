/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist is taken
 * from the static Audio71403_PlaylistManager.getPlaylist(), given the shuffle and repeat modes
 * kept in preferences, synced with the audio service and shown in the list with fresh mode icons.
 * A failed load leads to activity.expandPlaylist(), whose PLAYLIST_EXPANDED answer comes back to
 * this receiver, and an expansion error only hides the loading indicator. Unlike the audio
 * receiver there is no isPlayingPlaylist() gate, so the activity is updated whichever playlist the
 * service plays.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71403$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist field is replaced and whose service reference is used.
     */
    final Audio71403 activity;

    public Audio71403$PlaylistManagerReceiver(Audio71403 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.lorsalin.freeonline12.Audio71403.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before activity.playlist is replaced: true when a service exists and has no
            // playlist or one matching the old activity playlist, so the service should move to
            // the loaded one.
            boolean playingPlaylist = false;
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().matches(activity.playlist)) {
                    playingPlaylist = true;
                }
            }

            // Modes are read from preferences and written onto the loaded playlist, so the user's
            // latest choice wins over the modes stored with the file.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist playlist = Audio71403_PlaylistManager.getPlaylist();
            // A null result from the manager skips every step of this branch and the previous
            // playlist stays on screen.
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                // The assignment above makes newPlaylist and activity.playlist the same object;
                // syncServicePlaylist aligns its index and state with the service, and refreshList
                // then rebinds the adapter and restores the scroll position.
                Audio71403.syncServicePlaylist(activity, activity.playlist);
                Audio71403.refreshList(activity, activity.getListView());
                Audio71403.updateModeIcons(activity);
                // Sends the reloaded playlist, with its reapplied modes, straight back to the
                // manager's SAVE action.
                activity.savePlaylist();
                // Make the audio service use the new playlist:
                if (playingPlaylist) {
                    // playingPlaylist can only be true when audioService was non-null above, so
                    // these calls need no further check.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                Audio71403.isSeekBarUpdateEnabled();
                // The seek bar and buttons are refreshed because isPlayingPlaylist() may have
                // changed with the new playlist.
                activity.updateSeekBar();
                Audio71403.isPositionLoggingEnabled();

                // If the service is paused on this playlist, the ticker is started again so the
                // reloaded screen still shows the paused state.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                    Audio71403.startBlinking(activity);
                }
                Audio71403.isCacheAutoplayEnabled();
            }
        } else if ("com.lorsalin.freeonline12.Audio71403.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so expand it:
            activity.expandPlaylist();
        } else if ("com.lorsalin.freeonline12.Audio71403.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as PLAYLIST_LOADED, except that nothing is saved here and the seek bar is
            // not refreshed; expandPlaylist() already asked the manager to save after expanding.
            boolean playingPlaylist = false;
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().matches(activity.playlist)) {
                    playingPlaylist = true;
                }
            }

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist playlist = Audio71403_PlaylistManager.getPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                Audio71403.syncServicePlaylist(activity, activity.playlist);
                Audio71403.refreshList(activity, activity.getListView());
                Audio71403.updateModeIcons(activity);

                // Make the audio service use the new playlist:
                if (playingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                Audio71403.isCacheAutoplayEnabled();
            }
            // Reached even when the manager returned no playlist, so the spinner started by
            // expandPlaylist() is removed in both cases.
            activity.hideLoading();
        } else if ("com.lorsalin.freeonline12.Audio71403.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.lorsalin.freeonline12.Audio71403.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Figure out what the error was first:
            String statusName = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
            // An error without a STATUS extra is ignored; PlaylistStatus.valueOf throws
            // IllegalArgumentException for an unknown name.
            if (statusName != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    // Only an expansion error needs the indicator removed, because showLoading()
                    // is called when an expansion starts.
                    case ERROR_EXPANDING:
                        activity.hideLoading();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
