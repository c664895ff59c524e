/*
 * When its dialog is cancelled, cancels the Audio71374 probeTask by passing true, forgets the
 * pending item and task, and removes dialog 3.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class LoadCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio71374 activity;

    LoadCancelListener2(Audio71374 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        // Does nothing once probeTask is null, as it is after a callback has already handled the
        // result.
        if (activity.probeTask != null) {
            activity.probeTask.cancel(true);
            activity.trackInfoItem = null;
            activity.probeTask = null;
            activity.removeDialog(3);
        }
    }
}
