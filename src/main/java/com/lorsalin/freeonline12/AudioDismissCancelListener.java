/*
 * Clears the Audio71447 showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, for example by the back key.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * <p>Cancel listener that clears the track info visibility flag.</p>
 */
final class AudioDismissCancelListener implements DialogInterface.OnCancelListener {

    final Audio71447 audioActivity;

    AudioDismissCancelListener(Audio71447 audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling already closes the dialog, so only the flag needs resetting here.
        audioActivity.showingTrackInfo = false;
    }
}
