/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched, with
 * Audio71415 as the context.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

final class UnableToGetInfoRunnable2 implements Runnable {
   final Audio71415 audio;

   UnableToGetInfoRunnable2(Audio71415 audio) {
      this.audio = audio;
   }

   @Override
   public final void run() {
      this.audio.removeDialog(3);
      // The toast follows the dialog's removal.
      Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
