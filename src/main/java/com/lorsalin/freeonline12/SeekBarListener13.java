/*
 * Seeks Audio71415's playback service while the user drags the seek bar and updates the
 * current-time label.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class SeekBarListener13 implements SeekBar.OnSeekBarChangeListener {
   final Audio71415 audio;

   SeekBarListener13(Audio71415 audio) {
      this.audio = audio;
   }

   @Override
   public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
      // Progress set from code has fromUser false, so the progress runnable's updates never
      // trigger a seek.
      if(fromUser && this.audio.audioService != null) {
         // For another playlist the label still moves, but the service is not asked to seek.
         if(this.audio.isPlayingPlaylist()) {
            this.audio.audioService.seekTo(progress);
         }

         Audio71415 owner = this.audio;
         String time = Audio71415.formatPosition(progress);
         Audio71415.showCurrentTime(owner, time);
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar bar) {}

   @Override
   public final void onStopTrackingTouch(SeekBar bar) {}
}
