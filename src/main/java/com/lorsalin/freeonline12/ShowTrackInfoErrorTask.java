/*
 * Removes the loading dialog and shows a long toast with the unable-to-get-track-info message;
 * trackInfoTask and trackInfoItem are left as they are.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

final class ShowTrackInfoErrorTask implements Runnable {
    final Audio71432 activity;

    ShowTrackInfoErrorTask(Audio71432 a) {
        activity = a;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio71432.LOADING_TRACK_INFO_DIALOG);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
