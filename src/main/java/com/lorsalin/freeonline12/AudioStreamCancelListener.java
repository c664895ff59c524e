/*
 * When the dialog is cancelled, stops the running Audio71448 track info task by interrupting it,
 * clears the task and pending item, and removes dialog 3.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * <p>Cancel listener that cancels the running track info AsyncTask.</p>
 */
final class AudioStreamCancelListener implements DialogInterface.OnCancelListener {

    final Audio71448 audioActivity;

    AudioStreamCancelListener(Audio71448 audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running the cancel does nothing further, so dialog 3 is not removed twice.
        if (audioActivity.trackInfoTask != null) {
            audioActivity.trackInfoTask.cancel(true);
            audioActivity.trackInfoTask = null;
            audioActivity.pendingTrackInfoItem = null;
            audioActivity.removeDialog(3);
        }
    }
}
