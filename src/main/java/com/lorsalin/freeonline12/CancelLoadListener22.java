/*
 * When the dialog it listens to is cancelled, it cancels the running track-info loader task,
 * clears the pending item and the task reference, and removes dialog 3.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelLoadListener22 implements DialogInterface.OnCancelListener {
    final Audio71426 activity;

    CancelLoadListener22(Audio71426 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // If no task is running, cancelling does nothing and dialog 3 stays.
        if (this.activity.trackInfoLoaderTask != null) {
            this.activity.trackInfoLoaderTask.cancel(true);
            this.activity.pendingTrackInfoItem = null;
            this.activity.trackInfoLoaderTask = null;
            this.activity.removeDialog(3);
        }
    }
}
