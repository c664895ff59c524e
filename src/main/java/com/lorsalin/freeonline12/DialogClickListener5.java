/*
 * Any button click on the dialog clears Audio71415's showingTrackInfo flag, the same reset the
 * cancel listener does.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DialogClickListener5 implements DialogInterface.OnClickListener {
   final Audio71415 audio;

   DialogClickListener5(Audio71415 audio) {
      this.audio = audio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.audio.showingTrackInfo = false;
   }
}
