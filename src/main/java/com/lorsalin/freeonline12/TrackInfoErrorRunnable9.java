/*
 * Removes the loading dialog and shows a long toast saying track info could not be fetched.
 * trackInfoLoader and trackInfoItem are left as they are.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

final class TrackInfoErrorRunnable9 implements Runnable {

    final Audio71389 activity;

    TrackInfoErrorRunnable9(Audio71389 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio71389.DLG_REMOTE_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
