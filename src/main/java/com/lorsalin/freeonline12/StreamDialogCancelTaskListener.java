package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * {@link DialogInterface.OnCancelListener} that cancels the running track information
 * task when its dialog is cancelled.
 * @see Audio71391
 */
final class StreamDialogCancelTaskListener implements DialogInterface.OnCancelListener {
	StreamDialogCancelTaskListener(Audio71391 audio) {
    	super();
    	this.audio = audio;
    }

	@Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no task is set; cancel(true) may interrupt the task's thread before
        // the fields are cleared and dialog 3 removed.
        if (audio.pendingLoadTask != null) {
            audio.pendingLoadTask.cancel(true);
            audio.trackInfoItem = null;
            audio.pendingLoadTask = null;
            audio.removeDialog(3);
        }
    }

    final Audio71391 audio;
}
