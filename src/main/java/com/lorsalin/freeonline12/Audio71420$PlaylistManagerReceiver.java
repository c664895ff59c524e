/*
 * Applies the playlist manager service's results to the activity. After a load or an expansion it
 * takes the manager's loaded playlist from its static slot, reapplies the repeat mode and play
 * order stored in preferences, hands it to the audio service through attachPlaylist, rebinds the
 * list and redraws the mode icons. A load also saves the playlist back through savePlaylist, and a
 * failed load starts an expansion instead. The expansion report and an expansion error both hide
 * the action-bar progress indicator that expandPlaylist turned on.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71420$PlaylistManagerReceiver
    extends BroadcastReceiver
{
    /**
     * The activity whose playlist, service and views the handlers replace or refresh.
     */
    final Audio71420 activity;

    public Audio71420$PlaylistManagerReceiver(Audio71420 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ( "com.lorsalin.freeonline12.Audio71420.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) ) {
            // Decided before the playlist is swapped: true when the service holds no playlist or
            // one that matches the current activity playlist, meaning the newly loaded one may
            // take its place in the service.
            boolean ourPlaylistItemActive;
            if ( activity.audioService != null ) {
                Playlist activePlaylist = activity.audioService.getPlaylist();
                ourPlaylistItemActive = activePlaylist == null ||
                    activePlaylist.matches(activity.playlist);
            }
            else
                ourPlaylistItemActive = false;
            // The modes come from preferences rather than from the loaded file, so choices made on
            // this screen override whatever was stored with the playlist.
            RepeatMode mode = activity.getRepeatMode();
            PlayOrder newPlayMode = activity.getPlaylistMode();
            // The manager hands its result through a static slot; null leaves the current playlist
            // and list untouched.
            Playlist newPlaylist = Audio71420_PlaylistManager.getLoadedPlaylist();
            if ( newPlaylist != null ) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(mode);
                activity.playlist.setPlayOrder(newPlayMode);
                activity.attachPlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                activity.refreshModeIndicators();
                // savePlaylist puts this playlist back into the manager's static slot and sends
                // the SAVE request.
                activity.savePlaylist();
                // ourPlaylistItemActive can only be true when audioService was non-null above, so
                // the service is present here.
                if ( ourPlaylistItemActive ) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.refreshSeekBar();
                // If the service is paused on this playlist, the blinking of the paused time is
                // restarted on the freshly bound views.
                if ( activity.audioService != null &&
                     activity.isPlayingOurPlaylist() &&
                     activity.audioService.getState() == PlaybackState.Paused ) {
                    activity.startBlinking();
                }
            }
        }
        else if ( "com.lorsalin.freeonline12.Audio71420.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) ) {
            // Nothing came back from the load, so the playlist is rebuilt from the track
            // resources; that path reports PLAYLIST_EXPANDED later.
            activity.expandPlaylist();
        }
        else if ( "com.lorsalin.freeonline12.Audio71420.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) ) {
        }
        else if ( "com.lorsalin.freeonline12.Audio71420.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) ) {
            boolean ourPlaylistItemActive;
            if ( activity.audioService != null ) {
                Playlist activePlaylist = activity.audioService.getPlaylist();
                ourPlaylistItemActive = activePlaylist == null ||
                    activePlaylist.matches(activity.playlist);
            }
            else
                ourPlaylistItemActive = false;
            // Same steps as after a load except that nothing is saved here, because expandPlaylist
            // already asks the manager to save after expanding.
            RepeatMode savedRepeatMode = activity.getRepeatMode();
            PlayOrder savedPlayOrder = activity.getPlaylistMode();
            Playlist newPlaylist = Audio71420_PlaylistManager.getLoadedPlaylist();
            if ( newPlaylist != null ) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(savedRepeatMode);
                activity.playlist.setPlayOrder(savedPlayOrder);
                activity.attachPlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                activity.refreshModeIndicators();
                if ( ourPlaylistItemActive ) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // Runs whether or not a playlist came back, so the progress indicator ends with every
            // expansion report.
            activity.hideProgressAction();
        }
        else if ( "com.lorsalin.freeonline12.Audio71420.PlaylistManager.broadcast.ERROR".equals(action) ) {
            String statusText = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
            if ( statusText != null ) {
                // valueOf throws if the STATUS extra is not a PlaylistStatus name. Only an
                // expansion failure needs handling, by ending the progress indicator; other
                // statuses are ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch ( status ) {
                case ERROR_EXPANDING:
                    activity.hideProgressAction();
                    break;
                default:
                    break;
                }
            }
        }
    }

}
