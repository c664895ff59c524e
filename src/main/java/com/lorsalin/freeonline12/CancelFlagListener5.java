/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, so the track info
 * dialog is no longer marked as showing.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelFlagListener5 implements android.content.DialogInterface.OnCancelListener {
    final Audio71416 audio;

    CancelFlagListener5(Audio71416 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
