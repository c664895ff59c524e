/*
 * A failure path of Audio71431's track-info lookup. It writes no activity fields, so trackInfoItem
 * and trackInfoTask are left as they were.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

/**
 * Closes the waiting dialog and reports the failure.
 */
final class ShowTrackInfoErrorTask71431 implements Runnable {
    final Audio71431 activity;

    ShowTrackInfoErrorTask71431(Audio71431 a) {
        activity = a;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio71431.LOADING_TRACK_INFO_DIALOG);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
