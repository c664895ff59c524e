/*
 * Reacts to broadcasts from Audio71443_PlaylistManager by moving the playlist held in its static
 * current-playlist slot into the activity. LOADED and EXPANDED both take that playlist, reapply
 * the repeat and shuffle modes stored in preferences, hand it to the service and rebuild the list
 * and mode icons; LOADED also saves it and refreshes the seek bar, while EXPANDED ends the refresh
 * spinner. NOT_LOADED falls back to expanding from resources, and an ERROR carrying
 * ERROR_EXPANDING also ends the spinner. PLAYLIST_SAVED is in the activity's filter but has no
 * branch here.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71443$PlaylistManagerReceiver
  extends BroadcastReceiver
{
  final Audio71443 activity;
  
  public Audio71443$PlaylistManagerReceiver(Audio71443 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // isPlaying starts true and is cleared only when there is no service or the service holds a
    // non-null playlist that differs from the activity's; a service with no playlist still counts
    // as playing this one.
    boolean isPlaying = true;
    String action = intent.getAction();
    if ("com.lorsalin.freeonline12.Audio71443.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // The test runs before activity.playlist is replaced, so it compares the service against the
      // old playlist, not the one just loaded.
      if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null) && (!activity.audioService.getPlaylist().matches(activity.playlist)))) {
        isPlaying = false;
      }
      // The loaded playlist's own modes are overwritten with the stored ones so the user's shuffle
      // and repeat choice survives a reload.
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder playOrder = activity.getShuffleMode();
      
      Playlist loadedPlaylist = Audio71443_PlaylistManager.getCurrentPlaylist();
      // A null slot leaves the activity untouched, seek bar included.
      if (loadedPlaylist != null)
      {
        activity.playlist = loadedPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playOrder);
        // attachPlaylistToService first carries the service's current index over to the new
        // playlist; the setPlaylist call below runs only when the old playlist was the one the
        // service held, and isPlaying false also guarantees audioService is non-null there.
        activity.attachPlaylistToService(activity.playlist);
        activity.refreshListAdapter(activity.getListView());
        activity.updateShuffleIcon(activity.getShuffleMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
        activity.savePlaylist();
        if (isPlaying)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshPlaylist();
        }
        activity.refreshSeekBar();
        // When the service is paused on this playlist the ticker restarts so the paused time keeps
        // blinking, as the audio receiver does for Paused.
        if ((activity.audioService != null) && (activity.isPlayingPlaylist()) && 
          (activity.audioService.getState() == PlaybackState.Paused)) {
          if (activity.timeTicker != null) {
            activity.timeTicker.start();
          }
        }
      }
    }
    else if ("com.lorsalin.freeonline12.Audio71443.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // With no saved playlist, expandPlaylist builds one from the bundled resource arrays and
      // shows the refresh spinner.
      activity.expandPlaylist();
    }
    else if ("com.lorsalin.freeonline12.Audio71443.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null) && (!activity.audioService.getPlaylist().matches(activity.playlist)))) {
        isPlaying = false;
      }
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder playOrder = activity.getShuffleMode();
      
      Playlist loadedPlaylist = Audio71443_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null)
      {
        activity.playlist = loadedPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playOrder);
        activity.attachPlaylistToService(activity.playlist);
        activity.refreshListAdapter(activity.getListView());
        activity.updateShuffleIcon(activity.getShuffleMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
        if (isPlaying)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshPlaylist();
        }
      }
      // The spinner is hidden even when the slot held no playlist.
      activity.hideRefreshProgress();
    }
    else if ("com.lorsalin.freeonline12.Audio71443.PlaylistManager.broadcast.ERROR".equals(action))
    {
      String statusString = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
      if (statusString != null)
      {
        // Only ERROR_EXPANDING is acted on; any other status is ignored, and a status string that
        // is not a PlaylistStatus name makes valueOf throw.
        PlaylistStatus status = PlaylistStatus.valueOf(statusString);
        switch (status)
        {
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
