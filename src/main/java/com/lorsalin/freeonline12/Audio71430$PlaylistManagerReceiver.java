/*
 * Applies playlist manager broadcasts to an Audio71430 activity. A loaded or expanded playlist
 * replaces the activity's playlist, a failed load falls back to expanding from resources, and an
 * expansion error stops the refresh spinner. When it adopts a playlist, it keeps the user's stored
 * shuffle and repeat modes, syncs the audio service, rebuilds the list and indicators, and hands
 * the playlist to the service if the service had none or held a matching one. The activity
 * registers the receiver in onStart and unregisters it in onStop.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71430$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio71430 activity;

    public Audio71430$PlaylistManagerReceiver(Audio71430 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.lorsalin.freeonline12.Audio71430.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The check runs before activity.playlist is replaced, so it compares the service's
            // playlist with the old one. It is also true when the service has no playlist yet, so
            // a fresh service receives the loaded list.
            boolean isPlaying = ((this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null) || this.activity.audioService.getPlaylist().matches(this.activity.playlist)));
            // The modes come from shared preferences before the swap, so the modes stored in the
            // loaded file are overwritten by the user's current choices.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder shuffleMode = this.activity.getShuffleMode();
            // The manager passes the playlist through a static field, so the broadcast carries no
            // playlist data. A null playlist leaves the activity unchanged.
            Playlist loadedPlaylist = Audio71430_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(shuffleMode);
                // syncPlaylist must run after playlist is reassigned, because it compares the
                // service's playlist against the activity's field.
                this.activity.syncPlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                // Only the loaded path saves here. expandPlaylist asks the manager to save the
                // result itself through SAVE_AFTER_EXPANDING.
                this.activity.savePlaylist();
                if (isPlaying) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
                this.activity.updateSeekBar();
                // If the service is paused on this playlist, the progress controller that a Paused
                // broadcast would have started is stopped after the seek bar is refreshed.
                if ((this.activity.audioService != null) && (this.activity.isPlayingCurrentPlaylist()) &&
                    (this.activity.audioService.getState() == PlaybackState.Paused) &&
                    (this.activity.progressController != null)) this.activity.progressController.stop();
            }
        } else if ("com.lorsalin.freeonline12.Audio71430.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no saved playlist could be loaded, a new one is expanded from the resource
            // arrays, and expandPlaylist shows the refresh spinner.
            this.activity.expandPlaylist();
        } else if ("com.lorsalin.freeonline12.Audio71430.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isPlaying = ((this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null) || this.activity.audioService.getPlaylist().matches(this.activity.playlist)));
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder shuffleMode = this.activity.getShuffleMode();
            Playlist loadedPlaylist = Audio71430_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(shuffleMode);
                this.activity.syncPlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                if (isPlaying) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
            }
            // The spinner is hidden even when no expanded playlist is available, so it cannot stay
            // on after expansion ends.
            this.activity.hideRefreshProgress();
        } else if ("com.lorsalin.freeonline12.Audio71430.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.lorsalin.freeonline12.Audio71430.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws on an unknown STATUS name. Of the error statuses, only
                // ERROR_EXPANDING clears the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch(status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
