/*
 * Stops a running track-info lookup when the dialog it is attached to is cancelled, and closes the
 * loading dialog.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelTaskListener2
implements DialogInterface.OnCancelListener {
    final Audio71449 owner;

    CancelTaskListener2(Audio71449 a) {
        this.owner = a;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task pending, nothing happens, not even the dialog removal.
        if (this.owner.trackInfoTask != null) {
            boolean interruptable = true;
            // cancel(true) allows a running doInBackground to be interrupted; clearing the two
            // fields afterwards leaves no lookup marked as pending.
            this.owner.trackInfoTask.cancel(interruptable);
            this.owner.trackInfoTask = null;
            this.owner.trackInfoItem = null;
            this.owner.removeDialog(Audio71449.LOADING_TRACK_INFO_DIALOG);
        }
    }
}
