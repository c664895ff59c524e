/*
 * Bound to an Audio71379 screen. On a dialog cancel it stops infoLoadTask and clears both it and
 * pendingTrackInfoItem, so a second cancel finds nothing to do.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class ProgressCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio71379 activity;

    ProgressCancelListener2(Audio71379 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        // Cancelling does nothing unless a probe exists. If one does, it is cancelled with
        // interruption allowed and dialog 3 is removed.
        if (activity.infoLoadTask != null) {
            activity.infoLoadTask.cancel(true);
            activity.pendingTrackInfoItem = null;
            activity.infoLoadTask = null;
            // removeDialog drops the managed dialog, so showing dialog 3 again builds a fresh one.
            activity.removeDialog(3);
        }
    }
}
