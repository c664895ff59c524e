/*
 * Ties a dialog's cancel to Audio71380's probe: the probe is stopped and both probeTask and
 * trackInfoItem are nulled, so the activity keeps no reference to the abandoned lookup.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class LoadCancelListener71380 implements DialogInterface.OnCancelListener {
    final Audio71380 activity;

    LoadCancelListener71380(Audio71380 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        // Cancelling does nothing unless a probe exists. If one does, it is cancelled with
        // interruption allowed and dialog 3 is removed.
        if (activity.probeTask != null) {
            activity.probeTask.cancel(true);
            activity.trackInfoItem = null;
            activity.probeTask = null;
            activity.removeDialog(3);
        }
    }
}
