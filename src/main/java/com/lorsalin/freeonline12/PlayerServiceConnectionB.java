/*
 * Connects Audio71416 to the AudioService and aligns the screen with it on connect. It stores the
 * service, sets serviceBound and updates the seek bar. It starts the progress updater if playback
 * is paused, decides which playlist both sides use, and sets the play/pause buttons from
 * isPlaying. Disconnect only clears serviceBound and leaves the service reference set.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionB implements ServiceConnection {
   final Audio71416 audio;

   PlayerServiceConnectionB(Audio71416 audio) {
      this.audio = audio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.audio.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.audio.serviceBound = true;
      this.audio.updateSeekBar();
      // The updater is started here only for the Paused state.
      if(this.audio.audioService.getState() == PlaybackState.Paused) {
         this.audio.progressUpdater.start();
      }

      if(this.audio.playlist != null && this.audio.audioService != null) {
         Playlist servicePlaylist = this.audio.audioService.getPlaylist();
         // A non-empty service playlist that matches replaces the local one and the adapter; a
         // null or empty one is filled from the local playlist instead.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            // A non-empty service playlist that does not match stays in the service untouched, and
            // the screen keeps its own playlist.
            if(this.audio.playlist.matches(servicePlaylist)) {
               this.audio.playlist = servicePlaylist;
               this.audio.audioService.refreshPlaylist();
               AudioService service = this.audio.audioService;
               // The screen's shuffle mode is pushed to the service after every playlist refresh.
               service.setPlayOrder(this.audio.getShuffleMode());
               PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.audio.audioService.setPlaylist(this.audio.playlist);
            this.audio.audioService.refreshPlaylist();
            AudioService service = this.audio.audioService;
            service.setPlayOrder(this.audio.getShuffleMode());
         }

         // When a sync is pending, the list and the seek bar are refreshed once the playlist
         // choice is made.
         if(this.audio.playlistSyncPending) {
            this.audio.refreshList(this.audio.getListView());
            this.audio.updateSeekBar();
         }
      }

      // Runs whether or not a local playlist exists, so the buttons always reflect the service.
      this.audio.updatePlayPauseButtons(this.audio.audioService.isPlaying());
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.audio.serviceBound = false;
   }
}
