/*
 * Clears showingTrackInfo on the Audio71417 activity when the dialog is cancelled, so the track
 * info dialog stops counting as shown.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelFlagListenerAlt2 implements DialogInterface.OnCancelListener {
    final Audio71417 audio;

    CancelFlagListenerAlt2(Audio71417 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
