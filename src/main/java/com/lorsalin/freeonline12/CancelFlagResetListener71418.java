package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/** Resets the track info flag when the dialog is cancelled. */
final class CancelFlagResetListener71418 implements DialogInterface.OnCancelListener {

    final Audio71418 audio;

    CancelFlagResetListener71418(Audio71418 context) {
        audio = context;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog clears the flag in the same way a button click does.
        audio.showingTrackInfo = false;
    }
}
