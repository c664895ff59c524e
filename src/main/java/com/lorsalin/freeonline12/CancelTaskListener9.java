/*
 * Does nothing when no track info task is running.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Cancels the track info task when the progress dialog is cancelled.
 */
final class CancelTaskListener9 implements android.content.DialogInterface.OnCancelListener {
    final Audio71416 audio;

    CancelTaskListener9(Audio71416 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        if(audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);

            audio.trackInfoItem = null;

            // Clearing the task means a second cancel finds no task and does nothing, and dialog 3
            // is removed only once.
            audio.trackInfoTask = null;
            audio.removeDialog(3);
        }
    }
}
