/*
 * On cancel of its dialog, interrupts and drops the pending track info task, clears the stored
 * item and removes the loading dialog; if no task is pending, nothing happens.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio71431 activity;

    CancelTaskListener(Audio71431 a) {
        activity = a;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(Audio71431.LOADING_TRACK_INFO_DIALOG);
        }
    }
}
