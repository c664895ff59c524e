/*
 * When the track-info dialog is cancelled, stops any pending track info task on Audio71451. It
 * then clears the task and its item and removes dialog 3.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

// Listener for canceling metadata retrieval task
final class CancelTaskListener22 implements DialogInterface.OnCancelListener {
    final Audio71451 activity;
    
    CancelTaskListener22(Audio71451 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task pending, cancelling does nothing at all, and dialog 3 is not removed here.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
