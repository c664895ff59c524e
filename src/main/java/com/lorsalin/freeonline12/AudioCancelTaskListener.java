package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * <p>Cancel listener that cancels the running track info AsyncTask
 * and dismisses the progress dialog.</p>
 */
final class AudioCancelTaskListener implements DialogInterface.OnCancelListener {

    final Audio71447 audioActivity;

    AudioCancelTaskListener(Audio71447 audioActivity) {
        this.audioActivity = audioActivity;
    }

    /**
     * Does nothing when no task is held, so a repeated cancel after release has no effect.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audioActivity.infoTask != null) {
            // cancel(true) allows the running lookup to be interrupted. Dialog 3 is removed only
            // after the scroll and task references are released.
            audioActivity.infoTask.cancel(true);
            audioActivity.infoTask = null;
            audioActivity.pendingItem = null;
            audioActivity.removeDialog(3);
        }
    }
}
