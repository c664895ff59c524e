/*
 * Scrolls the given ScrollView to the vertical offset read from Audio71415's trackInfoScrollY when
 * it runs, with x fixed at zero.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollRunnable6 implements Runnable {
   final Audio71415 audio;
   final ScrollView scrollView;

   ScrollRunnable6(Audio71415 audio, ScrollView scrollView) {
      this.audio = audio;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      int scrollY = this.audio.trackInfoScrollY;
      this.scrollView.scrollTo(0, scrollY);
   }
}
