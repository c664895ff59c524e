package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/** Resets the track info flag when a dialog button is clicked. */
final class ClickFlagResetListener71418 implements DialogInterface.OnClickListener {

    final Audio71418 audio;

    ClickFlagResetListener71418(Audio71418 context) {
        audio = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button closes the track info dialog, so the flag is cleared whichever button was
        // pressed.
        audio.showingTrackInfo = false;
    }
}
