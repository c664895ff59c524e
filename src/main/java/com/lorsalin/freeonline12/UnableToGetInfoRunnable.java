/*
 * Closes the loading dialog of Audio71446 and shows the unable_to_get_track_info message as a long
 * toast. No track-info fields are touched.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {

    final Audio71446 activity;

    UnableToGetInfoRunnable(Audio71446 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(Audio71446.LOADING_TRACK_INFO_DIALOG);
        // Dialog 3 is removed first, so only the toast remains.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
