/*
 * Bound to an Audio71394 screen. On a dialog cancel it stops loadTask and clears both it and
 * pendingTrack, so a second cancel finds nothing to do.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class ProgressCancelListener71394 implements DialogInterface.OnCancelListener {
    final Audio71394 activity;

    ProgressCancelListener71394(Audio71394 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        // Cancelling does nothing unless a probe exists. If one does, it is cancelled with
        // interruption allowed and dialog 3 is removed.
        if (activity.loadTask != null) {
            activity.loadTask.cancel(true);
            activity.pendingTrack = null;
            activity.loadTask = null;
            // removeDialog drops the managed dialog, so showing dialog 3 again builds a fresh one.
            activity.removeDialog(3);
        }
    }
}
