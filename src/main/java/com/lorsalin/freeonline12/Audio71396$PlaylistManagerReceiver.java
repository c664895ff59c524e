/*
 * Applies playlist manager broadcasts to the activity given in the constructor. On PLAYLIST_LOADED
 * or PLAYLIST_EXPANDED it does several things: it takes the manager's current playlist and
 * reapplies the repeat and shuffle modes saved in preferences. It then syncs the playlist with the
 * audio service and redraws the list and indicators. If the service was on the old playlist, the
 * new one is handed to it. PLAYLIST_NOT_LOADED falls back to expanding from resources, and an
 * ERROR with status ERROR_EXPANDING hides the refresh progress. The activity registers the
 * receiver in onStart and removes it in onStop.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71396$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio71396 activity;
    
    public Audio71396$PlaylistManagerReceiver(Audio71396 activity) {
        this.activity = activity;
    }
    
    @Override               
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.lorsalin.freeonline12.Audio71396.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {                                              
            // Computed before activity.playlist is replaced, so it compares the service with the
            // old playlist. It is true when the service has no playlist yet, and false while the
            // service is unbound.
            boolean isPlayingPlaylist = (activity.audioService != null) && 
                    (activity.audioService.getPlaylist() == null || 
                    activity.audioService.getPlaylist().matches(activity.playlist));
            // Modes come from preferences, not from the new playlist, so a loaded playlist takes
            // the user's current shuffle and repeat choice.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();

            // getCurrentPlaylist reads a static slot that expandPlaylist and savePlaylist also
            // write; a null result leaves the activity untouched.
            Playlist newPlaylist = Audio71396_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                Audio71396.syncServicePlaylist(activity, activity.playlist);
                Audio71396.showPlaylist(activity, activity.getListView());
                Audio71396.updateIndicators(activity);

                // Only the load path saves here; expandPlaylist already asks the manager to save
                // after expanding.
                activity.savePlaylist();
                if (isPlayingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                Audio71396.isUpdateOnPlayEnabled();
                activity.updateSeekBar();
                Audio71396.isPositionFallbackEnabled();

                // Paused playback of this playlist blinks the current time again.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    Audio71396.startProgressTicker(activity);
                }
                Audio71396.isCacheStatusEnabled();
            }               
        }
        else if ("com.lorsalin.freeonline12.Audio71396.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {                    
            // A playlist that could not be loaded is rebuilt by expanding the resource arrays; the
            // result comes back as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        }
        else if ("com.lorsalin.freeonline12.Audio71396.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {                                               
            boolean isPlayingPlaylist = (activity.audioService != null) && 
                    (activity.audioService.getPlaylist() == null || 
                    activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();

            Playlist newPlaylist = Audio71396_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                Audio71396.syncServicePlaylist(activity, activity.playlist);
                Audio71396.showPlaylist(activity, activity.getListView());
                Audio71396.updateIndicators(activity);

                if (isPlayingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                Audio71396.isCacheStatusEnabled();
            }               

            // Progress is hidden even when the manager returned no playlist.
            activity.hideRefreshProgress();
        }
        else if (!"com.lorsalin.freeonline12.Audio71396.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.lorsalin.freeonline12.Audio71396.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED matches no branch. For ERROR, a missing STATUS extra is ignored, but
            // an unknown status name makes valueOf throw IllegalArgumentException.
            String status = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
            if (status != null) {
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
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
