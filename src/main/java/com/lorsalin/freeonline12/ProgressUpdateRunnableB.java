/*
 * Copies the playback service's position into Audio71416's seek bar and time label. While playing,
 * it reposts audio.seekUpdater after one second.
 */
package com.lorsalin.freeonline12;

final class ProgressUpdateRunnableB implements Runnable {
   final Audio71416 audio;

   ProgressUpdateRunnableB(Audio71416 audio) {
      this.audio = audio;
   }

   @Override
   public final void run() {
      if(this.audio.audioService != null) {
         if(this.audio.seekBar != null) {
            int position = this.audio.audioService.getPosition();
            // A position of -1 is still passed to the bar, while the label falls back to 0:00.
            if(position != -1) {
               this.audio.seekBar.setProgress(position);
               Audio71416 owner = this.audio;
               String time = TimeFormatter.format(position);
               owner.setCurrentTime(time);
            } else {
               this.audio.seekBar.setProgress(position);
               this.audio.setCurrentTime("0:00");
            }

            // When not playing, no repost happens and the ticking stops.
            if(this.audio.audioService.isPlaying()) {
               this.audio.seekBar.postDelayed(this.audio.seekUpdater, 1000L);
            }
         }
      }

   }
}
