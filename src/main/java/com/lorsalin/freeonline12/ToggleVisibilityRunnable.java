package com.lorsalin.freeonline12;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {
   final Audio71415 audio;

   ToggleVisibilityRunnable(Audio71415 audio) {
      this.audio = audio;
   }

   @Override
   public final void run() {
      // Shows the time label when blinkVisible is set, hides it (INVISIBLE keeps its layout space)
      // otherwise, then flips the flag, so repeated runs blink it.
      if(this.audio.timeCurrentView != null) {
         if(this.audio.blinkVisible) {
            this.audio.timeCurrentView.setVisibility(View.VISIBLE);
         } else {
            this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
         }

         this.audio.blinkVisible = !this.audio.blinkVisible;
      }

   }
}
