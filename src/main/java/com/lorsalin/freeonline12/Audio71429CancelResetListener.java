/*
 * Clears the activity's showingTrackInfo flag whenever the dialog it is attached to is cancelled.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class Audio71429CancelResetListener implements DialogInterface.OnCancelListener {
    final Audio71429 audio;

    Audio71429CancelResetListener(Audio71429 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
