/*
 * Handles the activity's binding to the audio service and brings the two playlists into agreement
 * on connect. The connect callback saves the service, marks it bound, updates the seek bar and
 * starts the blink if playback is paused. It then takes over the service's playlist when it
 * matches, or pushes the activity's playlist into a service that holds none. On disconnect only
 * the bound flag is cleared, and the service reference stays set.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt2 implements ServiceConnection {
  final Audio71393 activity;

  AudioServiceConnectionAlt2(Audio71393 activity) {
    this.activity = activity;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    // Both casts throw a ClassCastException unless the binder is a ServiceBinder returning an
    // AudioService.
    activity.audioService = (AudioService) ((ServiceBinder<?>) service).getService();
    activity.serviceBound = true;
    activity.updateSeekBar();
    if (activity.audioService.getState() == PlaybackState.Paused) {
      activity.startTimeBlink();
    }

    if (activity.playlist != null && activity.audioService != null) {
      Playlist serverList = activity.audioService.getPlaylist();
      // A null or empty service list falls to the else branch; a non-empty list that does not
      // match changes nothing.
      if (serverList != null && serverList.size() != 0) {
        // Both lists exist: take over the service's list when it matches.
        if (activity.playlist.matches(serverList)) {
          // From here on the activity, the service and the adapter all share this single Playlist
          // object.
          activity.playlist = serverList;
          activity.audioService.refreshPlaylist();
          activity.audioService.setPlayOrder(activity.getShuffleMode());
          final PlaylistAdapter listViewWrapper =
            (PlaylistAdapter) activity.getListAdapter();
          if (listViewWrapper != null) {
            listViewWrapper.setPlaylist(serverList);
          }
        }
      }
      // Service's list is empty: pass the activity's list over to it.
      else {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.refreshPlaylist();
        activity.audioService.setPlayOrder(activity.getShuffleMode());
      }
      // The list and seek bar are redrawn only when the activity has set needsPlaylistSync.
      if (activity.needsPlaylistSync) {
        activity.refreshListAdapter(activity.getListView());
        activity.updateSeekBar();
      }
    }
    activity.updatePlayPauseButtons(activity.audioService.isPlaying());
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    activity.serviceBound = false;
  }
}
