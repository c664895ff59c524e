package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Defines a method for receiving broadcasts from the PlaylistManager.
 */
public class Audio71448$PlaylistManagerReceiver extends BroadcastReceiver {

  final com.lorsalin.freeonline12.Audio71448 audioActivity;

  public Audio71448$PlaylistManagerReceiver(com.lorsalin.freeonline12.Audio71448 audioActivity) {
    this.audioActivity = audioActivity;
  }

  /**
   * Run on the UI thread when we get a notification that the current playlist
   * has been loaded, expanded or saved.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // Do we need to hand the new playlist to the player?
    boolean serviceUpdateNeeded = true;
    // Loaded and expanded playlists take the same steps; only a load saves the playlist again, and
    // only an expansion hides the spinner.
    if ("com.lorsalin.freeonline12.Audio71448.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // serviceUpdateNeeded stays true only when audioService is non-null and its playlist is
      // absent or matches the current one, which guards the setPlaylist call below.
      if (audioActivity.audioService == null
        || audioActivity.audioService.getPlaylist() != null
        && !audioActivity.audioService.getPlaylist().matches(audioActivity.playlist)) {
        serviceUpdateNeeded = false;
      }
      // Save the playback mode
      RepeatMode repeatMode = audioActivity.getRepeatMode();
      // Modes come from preferences before the swap and are applied to the new playlist, so it
      // keeps the user's choice.
      PlayOrder shuffleMode = audioActivity.getShuffleMode();

      {
        Playlist playlist = Audio71448_PlaylistManager.getCurrentPlaylist();

        if (playlist != null) {
          audioActivity.playlist = playlist;

          // Restore the play mode
          audioActivity.playlist.setRepeatMode(repeatMode);
          audioActivity.playlist.setPlayOrder(shuffleMode);
          Audio71448.syncPlaylist(audioActivity, audioActivity.playlist);

          // Refresh the list of playable tracks, and update the active track
          audioActivity.refreshList(audioActivity.getListView());

          // Refresh the shuffle and repeat indicators
          Audio71448.refreshIndicators(audioActivity);

          audioActivity.savePlaylist();

          if (serviceUpdateNeeded) {
            // Update the player to use the new playlist
            audioActivity.audioService.setPlaylist(audioActivity.playlist);
            audioActivity.audioService.refreshPlaylist();
          }

          // Refresh the seek position and buttons for the selected player
          audioActivity.refreshPlaybackUi();

          if (audioActivity.audioService != null
            && audioActivity.isPlayingPlaylist()
            && audioActivity.audioService.getState() == PlaybackState.Paused) {
            Audio71448.stopSeekTicker(audioActivity);
          }
        }
      }
    }
    else if ("com.lorsalin.freeonline12.Audio71448.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // Without a usable cache, the playlist is built from the resource arrays instead.
      audioActivity.expandPlaylist();
    }
    else if ("com.lorsalin.freeonline12.Audio71448.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      if (audioActivity.audioService == null
        || audioActivity.audioService.getPlaylist() != null
        && !audioActivity.audioService.getPlaylist().matches(audioActivity.playlist)) {
        serviceUpdateNeeded = false;
      }
      // Save the playback mode
      RepeatMode repeatMode = audioActivity.getRepeatMode();
      PlayOrder shuffleMode = audioActivity.getShuffleMode();

      {
        Playlist playlist = Audio71448_PlaylistManager.getCurrentPlaylist();

        if (playlist != null) {
          audioActivity.playlist = playlist;

          // Restore the play mode
          audioActivity.playlist.setRepeatMode(repeatMode);
          audioActivity.playlist.setPlayOrder(shuffleMode);
          Audio71448.syncPlaylist(audioActivity, audioActivity.playlist);

          // Refresh the list of playable tracks, and update the active track
          audioActivity.refreshList(audioActivity.getListView());

          // Refresh the shuffle and repeat indicators
          Audio71448.refreshIndicators(audioActivity);

          if (serviceUpdateNeeded) {
            // Update the player to use the new playlist
            audioActivity.audioService.setPlaylist(audioActivity.playlist);
            audioActivity.audioService.refreshPlaylist();
          }
        }
      }
      audioActivity.hideRefreshProgress();
    }
    else if ("com.lorsalin.freeonline12.Audio71448.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    }
    else if ("com.lorsalin.freeonline12.Audio71448.PlaylistManager.broadcast.ERROR".equals(action)) {
      String status = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
      if (status != null) {
        // The status extra must name a PlaylistStatus constant; only an expansion error stops the
        // spinner.
        PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
        switch (playlistStatus) {
          case ERROR_EXPANDING:
            audioActivity.hideRefreshProgress();
            break;
          default:
            break;
        }
      }
    }
  }
}
