/*
 * Runs when Audio71396's progress dialog 3 is cancelled instead of being removed by
 * TrackInfoResultCallback at the end of the lookup.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/** "Getting track info" cancelled on {@link Audio71396}: its lookup is cancelled and forgotten. */
final class TrackInfoProgressCancelListener71396 implements DialogInterface.OnCancelListener {
    final Audio71396 activity;

    TrackInfoProgressCancelListener71396(Audio71396 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no current task the cancel does nothing, and dialog 3 is not removed here.
        if (activity.currentTask != null) {
            activity.currentTask.cancel(true);
            Audio71396.clearTrackInfoItem(activity);
            Audio71396.clearCurrentTask(activity);
            activity.removeDialog(3);
        }
    }
}
