/*
 * Does the same cancel handling for Audio71450. It stops the pending track info task, clears the
 * task and the pending item through the activity's static helpers, then removes dialog 3.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

// Listener for canceling metadata retrieval task
final class CancelTaskListener3 implements DialogInterface.OnCancelListener {
    final Audio71450 activity;
    
    CancelTaskListener3(Audio71450 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        // A null task means there is nothing to cancel, so the dialog is left alone.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            Audio71450.clearTrackInfoTask(activity);
            Audio71450.clearPendingItem(activity);
            activity.removeDialog(3);
        }
    }
}
