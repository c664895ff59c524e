/*
 * Unlike the callbacks that open dialog 2, run sets no trackInfo field and clears no task
 * reference of Audio71396; it only reports the failure.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

/** {@link Audio71396} has no track to look up: the dialog goes and a toast says so. */
final class NoTrackRunnable71396 implements Runnable {
    final Audio71396 activity;

    NoTrackRunnable71396(Audio71396 activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
