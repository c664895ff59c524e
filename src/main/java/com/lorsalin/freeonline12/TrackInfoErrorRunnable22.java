/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched; the
 * activity's loader fields are left unchanged.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

final class TrackInfoErrorRunnable22 implements Runnable {
    final Audio71426 activity;

    TrackInfoErrorRunnable22(Audio71426 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
