/*
 * Clears showingTrackInfo on any button click of its dialog; the button index is ignored, so every
 * button has the same effect.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {
    final Audio71385 audio;

    DialogClickListener3(Audio71385 audio) {
        this.audio = audio;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.audio.showingTrackInfo = false;
    }
}
