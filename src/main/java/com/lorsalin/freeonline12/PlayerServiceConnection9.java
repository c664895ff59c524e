package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection9 implements ServiceConnection {
   final Audio71415 audio;

   PlayerServiceConnection9(Audio71415 audio) {
      this.audio = audio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder; any other type throws ClassCastException here.
      this.audio.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.audio.serviceBound = true;
      this.audio.refreshPlayerControls();
      Audio71415.updateProgressDisplay();
      // A player already paused at bind time is handled at once so the controls match it.
      if(this.audio.audioService.getState() == PlaybackState.Paused) {
         Audio71415.handlePaused(this.audio);
      }

      if(this.audio.playlist != null && this.audio.audioService != null) {
         Playlist servicePlaylist = this.audio.audioService.getPlaylist();
         // A non-empty service playlist that matches replaces the local one and the adapter; a
         // null or empty one is filled from the local playlist instead.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            if(this.audio.playlist.matches(servicePlaylist)) {
               this.audio.playlist = servicePlaylist;
               this.audio.audioService.refreshPlaylist();
               AudioService service = this.audio.audioService;
               Audio71415 owner = this.audio;
               int index = Audio71415.getCurrentIndex();
               service.setCurrentIndex(index);
               Audio71415 owner2 = this.audio;
               Audio71415.getCurrentIndex();
               PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.audio.audioService.setPlaylist(this.audio.playlist);
            this.audio.audioService.refreshPlaylist();
            AudioService service = this.audio.audioService;
            Audio71415 owner = this.audio;
            int index = Audio71415.getCurrentIndex();
            service.setCurrentIndex(index);
         }

         Audio71415 owner = this.audio;
         int currentIndex = Audio71415.getCurrentIndex();
         // The saved list position is restored only after the two playlists agree.
         if(this.audio.restorePending) {
            Audio71415.syncPlaylist(this.audio);
            Audio71415.restoreListPosition(this.audio);
         }
      }

      // Runs on every bind, even with no local playlist.
      Audio71415.onServiceReady(this.audio);
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; audioService keeps its last reference.
      this.audio.serviceBound = false;
   }
}
