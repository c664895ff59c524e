/*
 * Links Audio71384 to the audio service once bound. On connect it stores the service, refreshes
 * the player controls and reconciles the activity's playlist with the service's. On disconnect
 * only the bound flag is cleared.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection9 implements ServiceConnection {

  final Audio71384 mActivity;

  AudioServiceConnection9(Audio71384 activity) {
    this.mActivity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    this.mActivity.audioService = (AudioService) ((ServiceBinder) service).getService();
    this.mActivity.serviceBound = true;
    this.mActivity.refreshPlayerUi();
    // A paused player still has a position to show, so the progress ticker is started.
    if (this.mActivity.audioService.getState() == PlaybackState.Paused) {
      this.mActivity.progressTicker.start();
    }
    if (this.mActivity.playlist != null) {
      if (this.mActivity.audioService != null) {
        Playlist list_playlist = this.mActivity.audioService.getPlaylist();
        // A matching non-empty service playlist is adopted, so activity, service and adapter share
        // one instance. A non-matching one is left alone, and an empty or missing one is replaced
        // by the activity's playlist.
        if (list_playlist != null && list_playlist.size() != 0) {
          boolean same = this.mActivity.playlist.matches(list_playlist);
          if (same) {
            this.mActivity.playlist = list_playlist;
            this.mActivity.audioService.refreshPlaylist();
            this.mActivity.audioService.setPlayOrder(this.mActivity.getPlayOrder());
            PlaylistAdapter list_adapter = (PlaylistAdapter) this.mActivity.getListAdapter();
            if (list_adapter != null) {
              list_adapter.setPlaylist(list_playlist);
            }
          }
        } else {
          this.mActivity.audioService.setPlaylist(this.mActivity.playlist);
          this.mActivity.audioService.refreshPlaylist();
          this.mActivity.audioService.setPlayOrder(this.mActivity.getPlayOrder());
        }
        if (this.mActivity.needsPlaylistSync) {
          this.mActivity.updateList(this.mActivity.getListView());
          this.mActivity.refreshPlayerUi();
        }
      }
    }
    // The buttons follow the service's playing state whether or not a playlist was synced.
    this.mActivity.setPlayingButtons(this.mActivity.audioService.isPlaying());
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    // audioService keeps its reference; only serviceBound reports the loss.
    this.mActivity.serviceBound = false;
  }

}
