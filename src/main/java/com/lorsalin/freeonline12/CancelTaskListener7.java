/*
 * Cancel hook for Audio71399's dialog 3 that ends a pending track-info probe, dropping the task,
 * its pending item and the dialog together.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelTaskListener7 implements DialogInterface.OnCancelListener {
    final Audio71399 activity;

    CancelTaskListener7(Audio71399 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        // Cancelling does nothing unless a probe exists. If one does, it is cancelled with
        // interruption allowed and dialog 3 is removed.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.pendingTrackInfoItem = null;
            activity.trackInfoTask = null;
            // removeDialog, unlike dismiss, forgets the managed dialog, so the next showDialog(3)
            // builds a new one.
            activity.removeDialog(3);
        }
    }
}
