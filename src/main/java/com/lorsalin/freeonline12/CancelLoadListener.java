/*
 * On cancel of its dialog, stops the pending track info task with interruption, drops the task and
 * item references, and removes the loading dialog; with no task pending it does nothing.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
    final Audio71432 activity;

    CancelLoadListener(Audio71432 a) {
        activity = a;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(Audio71432.LOADING_TRACK_INFO_DIALOG);
        }
    }
}
