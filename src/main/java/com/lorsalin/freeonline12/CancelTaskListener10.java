/*
 * On dialog cancel, if a track-info task is pending, it cancels that task with interruption,
 * clears the pending item and task, and removes dialog 3. With no task pending it does nothing.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelTaskListener10 implements DialogInterface.OnCancelListener {
    final Audio71422 audio;

    CancelTaskListener10(Audio71422 activity) {
        this.audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            this.audio.trackInfoItem = null;
            this.audio.trackInfoTask = null;
            this.audio.removeDialog(3);
        }
    }
}
