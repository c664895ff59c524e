package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/** Clears the showing-track-info flag when the info dialog is cancelled. */
final class CancelFlagListener3 implements DialogInterface.OnCancelListener {
    CancelFlagListener3(Audio71386 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Resets only the flag; the track info fields keep their current values.
        audio.showingTrackInfo = false;
    }

    /** The enclosing activity instance. */
    private final Audio71386 audio;
}
