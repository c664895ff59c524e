package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Clears the showing-info flag when a button of the info dialog
 * is clicked.
 */
final class ClickFlagListener2 implements DialogInterface.OnClickListener {
    ClickFlagListener2(Audio71386 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag, whatever value which carries; nothing else changes.
        audio.showingTrackInfo = false;
    }

    /** The enclosing activity instance. */
    private final Audio71386 audio;
}
