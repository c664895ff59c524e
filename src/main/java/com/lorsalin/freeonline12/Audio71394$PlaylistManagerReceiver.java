/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * the activity's playlist and keeps the user's shuffle and repeat modes. The list and indicators
 * are then refreshed, and the new playlist goes to the player service if the service was playing
 * the old one. A failed load falls back to expanding the playlist from resources. Both a finished
 * expansion and an expansion error hide the Action Bar spinner that expandPlaylist started.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71394$PlaylistManagerReceiver extends BroadcastReceiver {
 
    final Audio71394 activity;
    
    public Audio71394$PlaylistManagerReceiver(Audio71394 activity) {
        this.activity = activity;
    }
 
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.lorsalin.freeonline12.Audio71394.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before the playlist is replaced, so it compares the service's list
            // with the old playlist; a service with no playlist counts as a match.
            boolean isServicePlaylist = activity.audioService != null && 
                (activity.audioService.getPlaylist() == null 
                    || activity.audioService.getPlaylist().matches(activity.playlist));
            // The modes come from the preferences through the activity, so the user's choices
            // override whatever the loaded playlist stored.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist newPlaylist = Audio71394_PlaylistManager.getCurrentPlaylist();
            // Beware, it's still possible to get a null playlist.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                // The activity's playlist is already the new one here, so syncServicePlaylist
                // hands it over only when the service has no playlist or its playlist matches.
                activity.syncServicePlaylist(activity.playlist);
                
                activity.updateList(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Only the loaded case writes the playlist back to its file; the expanded case
                // relies on the SAVE_AFTER_EXPANDING request sent with the expansion.
                activity.savePlaylist();

                if (isServicePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                // If the service is paused on this playlist, the elapsed-time ticker is started
                // again so the paused display blinks.
                activity.updateSeekBar();
                
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                    && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.progressIndicator != null) {
                        activity.progressIndicator.start();
                    }
                }
            }
        } else if ("com.lorsalin.freeonline12.Audio71394.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so it is rebuilt from the resource arrays.
            activity.expandPlaylist();
        } else if ("com.lorsalin.freeonline12.Audio71394.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.lorsalin.freeonline12.Audio71394.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isServicePlaylist = activity.audioService != null && 
                (activity.audioService.getPlaylist() == null 
                    || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();

            Playlist newPlaylist = Audio71394_PlaylistManager.getCurrentPlaylist();
            // Beware, it's still possible to get a null playlist.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                
                activity.updateList(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (isServicePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // This runs even when no playlist came back, so the spinner does not stay on after an
            // expansion finishes.
            activity.hideProgress();
        } else if ("com.lorsalin.freeonline12.Audio71394.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws IllegalArgumentException for a status name that is not a
                // PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                // Only an expansion error hides the spinner; other statuses are ignored.
                case ERROR_EXPANDING:
                    activity.hideProgress();
                    break;
                default:
                }
            }
        }
    }
}
