/*
 * On cancel of the dialog, clears Audio71415's showingTrackInfo flag so it no longer reports the
 * track info as showing.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DialogCancelListener7 implements DialogInterface.OnCancelListener {
   final Audio71415 audio;

   DialogCancelListener7(Audio71415 audio) {
      this.audio = audio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.audio.showingTrackInfo = false;
   }
}
