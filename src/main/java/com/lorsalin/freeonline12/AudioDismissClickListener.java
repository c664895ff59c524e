/*
 * Clears the Audio71447 showingTrackInfo flag when any button of the dialog this listener is
 * attached to is clicked.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * <p>Click listener that clears the track info visibility flag.</p>
 */
final class AudioDismissClickListener implements DialogInterface.OnClickListener {

    final Audio71447 audioActivity;

    AudioDismissClickListener(Audio71447 audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so every button clears the flag the same way.
        audioActivity.showingTrackInfo = false;
    }
}
