/*
 * Applies the playlist manager's results to the Audio71399 activity it was built with. A loaded or
 * expanded playlist is taken from the manager's static current-playlist slot and given the user's
 * saved repeat and shuffle modes. It is then handed to the audio service, shown in the list and
 * reflected in the indicators. A failed load triggers an expansion instead, and an expansion error
 * only stops the refresh spinner.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71399$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio71399 activity;

    public Audio71399$PlaylistManagerReceiver(Audio71399 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.lorsalin.freeonline12.Audio71399.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before the activity's playlist is replaced. It is true when the service has
            // no playlist yet or is playing the activity's current one, so the service should
            // receive the new list too. It stays false while the service is unbound, which keeps
            // the later service calls from running.
            boolean wasPlaying = false;
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().matches(activity.playlist))
                    wasPlaying = true;
            }
            // The modes come from preferences through the activity's getters, so the user's saved
            // choices override whatever the stored playlist carried.
            RepeatMode oldRepeatMode = activity.getRepeatMode();
            PlayOrder oldPlaylistMode = activity.getPlaylistMode(); 
            // The manager publishes its result through a static slot, not through the broadcast;
            // if the slot is empty, nothing on the screen changes.
            Playlist storedPlaylist = Audio71399_PlaylistManager.getCurrentPlaylist();
            if (storedPlaylist != null) {
                activity.playlist = storedPlaylist;
                activity.playlist.setRepeatMode(oldRepeatMode);
                activity.playlist.setPlayOrder(oldPlaylistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Only the load path writes the playlist back here, so the file keeps the modes
                // just applied; the expand request already asked the manager to save after
                // expanding.
                activity.savePlaylist();
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updatePlayerControls();
                // A paused service gets the blinking time restarted, because updatePlayerControls
                // does not start the ticker.
                if (activity.audioService != null &&
                    activity.isPlayingPlaylist() &&
                    activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.progressUpdater != null)
                        activity.progressUpdater.start();
                }
            }
        }
        else if ("com.lorsalin.freeonline12.Audio71399.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no saved playlist could be loaded, the playlist is rebuilt from the resource
            // arrays by an expansion request, whose result arrives as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        }
        else if ("com.lorsalin.freeonline12.Audio71399.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean wasPlaying = false;
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().matches(activity.playlist))
                    wasPlaying = true;
            }
            RepeatMode oldRepeatMode = activity.getRepeatMode();
            PlayOrder oldPlaylistMode = activity.getPlaylistMode(); 
            Playlist storedPlaylist = Audio71399_PlaylistManager.getCurrentPlaylist();
            if (storedPlaylist != null) {
                activity.playlist = storedPlaylist;
                activity.playlist.setRepeatMode(oldRepeatMode);
                activity.playlist.setPlayOrder(oldPlaylistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // The spinner is hidden whether or not the manager had a playlist to hand over.
            activity.hideRefreshProgress();
        }
        else if ("com.lorsalin.freeonline12.Audio71399.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString =
                intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf needs the exact PlaylistStatus name. Only ERROR_EXPANDING has an effect:
                // it stops the spinner that expandPlaylist started.
                PlaylistStatus pStatus = PlaylistStatus.valueOf(statusString);
                switch (pStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default: break;
                }
            }
        }
    }
}
