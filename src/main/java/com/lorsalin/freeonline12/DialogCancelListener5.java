/*
 * Clears Audio71385's showingTrackInfo flag when its dialog is cancelled, so the flag stays false
 * after dismissal without a button.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DialogCancelListener5 implements DialogInterface.OnCancelListener {
    final Audio71385 audio;

    DialogCancelListener5(Audio71385 audio) {
        this.audio = audio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
