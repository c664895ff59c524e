/*
 * Bound to an Audio71398 screen. On a dialog cancel it stops trackInfoTask and clears both it and
 * pendingTrack, so a second cancel finds nothing to do.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class ProgressDialogCancelListener71398 implements DialogInterface.OnCancelListener {
    final Audio71398 activity;

    ProgressDialogCancelListener71398(Audio71398 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        // Cancelling does nothing unless a probe exists. If one does, it is cancelled with
        // interruption allowed and dialog 3 is removed.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.pendingTrack = null;
            activity.trackInfoTask = null;
            // removeDialog drops the managed dialog, so showing dialog 3 again builds a fresh one.
            activity.removeDialog(3);
        }
    }
}
