package com.lorsalin.freeonline12;

import android.view.View;

final class ToggleVisibilityRunnableB implements Runnable {
   final Audio71416 audio;

   ToggleVisibilityRunnableB(Audio71416 audio) {
      this.audio = audio;
   }

   @Override
   public final void run() {
      // Shows the time label when blinkVisible is set, hides it (INVISIBLE keeps its layout space)
      // otherwise, then flips the flag, so repeated runs blink it.
      if(this.audio.currentTimeView != null) {
         if(this.audio.blinkVisible) {
            this.audio.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.audio.currentTimeView.setVisibility(View.INVISIBLE);
         }

         this.audio.blinkVisible = !this.audio.blinkVisible;
      }

   }
}
