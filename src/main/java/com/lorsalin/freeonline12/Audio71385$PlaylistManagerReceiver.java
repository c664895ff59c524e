/*
 * Handles Audio71385_PlaylistManager's result broadcasts for the Audio71385 screen. A loaded or
 * expanded list replaces activity.playlist, takes over the saved shuffle and repeat modes, is
 * synced into AudioService and redrawn. A failed load calls expandPlaylist, whose result comes
 * back here as PLAYLIST_EXPANDED. The new list is read from the manager's static
 * getCurrentPlaylist, not from the intent, and a null there leaves the screen unchanged.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity. A load that finds nothing falls back to
 * expanding from resources.
 */
public class Audio71385$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The only state the receiver holds; onStart registers it and onStop unregisters it.
     */
    final Audio71385 activity;

    public Audio71385$PlaylistManagerReceiver(Audio71385 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.lorsalin.freeonline12.Audio71385.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, because it compares the service's
            // list with the old one.
            boolean playerUpdated = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist));
            // The saved modes are read before the swap and applied to the new list, so a loaded
            // file doesn't override the user's choice.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            // The list comes from the manager's static field, not from the broadcast's extras;
            // when it is null the whole update below is skipped.
            Playlist newList = Audio71385_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                activity.playlist = newList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                // syncServicePlaylist carries the service's current index and playback state into
                // newList when the service was on a matching list, and it runs before the rows are
                // redrawn.
                activity.syncServicePlaylist(activity.playlist);
                // refreshList swaps the adapter's playlist and restores the saved scroll position.
                activity.refreshList(activity.getListView());
                // The icons read the modes back from preferences, which are the same values just
                // applied to the new list.
                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                // A freshly loaded list is saved again through the manager.
                activity.savePlaylist();

                // playerUpdated is true only when the service had no list or held the old one, so
                // another playlist playing in the service is left alone.
                if (playerUpdated) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                // Redraws the seek bar and buttons against the swapped list, since
                // isPlayingPlaylist now compares with the new object.
                activity.refreshPlaybackUi();
                // If the service was paused on this list, the ticker is restarted to match.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.seekTicker != null) {
                        activity.seekTicker.start();
                    }
                }
            }
        } else if ("com.lorsalin.freeonline12.Audio71385.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No usable saved list, so it is rebuilt from the resource arrays.
            activity.expandPlaylist();
        } else if ("com.lorsalin.freeonline12.Audio71385.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // The same check as in the LOADED branch, also taken before activity.playlist is
            // replaced.
            boolean playerUpdated = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist newList = Audio71385_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                // Unlike the LOADED branch, no savePlaylist call follows, because expandPlaylist
                // already asked the manager to save after expanding.
                activity.playlist = newList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());

                if (playerUpdated) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // The spinner is hidden even when no new list arrived.
            activity.hideProgressIndicator();
        } else if ("com.lorsalin.freeonline12.Audio71385.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.lorsalin.freeonline12.Audio71385.PlaylistManager.broadcast.ERROR".equals(action)) {
            // STATUS carries the name of a PlaylistStatus constant.
            String status = intent
                    .getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws IllegalArgumentException for an unknown status name. Only
                // ERROR_EXPANDING changes anything.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        // Only an expansion error stops the spinner that expandPlaylist started;
                        // other errors leave it in place.
                        activity.hideProgressIndicator();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
