/*
 * When the dialog is cancelled while a track info loader exists, cancels it with interruption,
 * clears the item and loader references, and removes dialog 3.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class TaskCancelListener3 implements DialogInterface.OnCancelListener {
   final Audio71415 audio;

   TaskCancelListener3(Audio71415 audio) {
      this.audio = audio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      // Without a loader, the cancel does nothing.
      if(this.audio.trackInfoLoader != null) {
         this.audio.trackInfoLoader.cancel(true);
         Audio71415.clearTrackInfoItem(this.audio);
         Audio71415.clearTrackInfoLoader(this.audio);
         this.audio.removeDialog(3);
      }

   }
}
