/*
 * Failure path for Audio71380's track info lookup. It drops the loading dialog and shows a toast,
 * and no info dialog follows.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

final class TrackInfoErrorRunnable71380 implements Runnable {
    final Audio71380 activity;

    TrackInfoErrorRunnable71380(Audio71380 activity) {
        this.activity = activity;
    }

    /**
     * Removes dialog 3 as the success paths do, then reports the failure in a long toast.
     */
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
