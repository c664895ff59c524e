package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * {@link DialogInterface.OnCancelListener} that cancels the running track information
 * task when its dialog is cancelled.
 */
final class DialogCancelTaskListener implements DialogInterface.OnCancelListener {
    DialogCancelTaskListener(Audio71390 audio) {
    	super();
    	this.audio = audio;
    }
    
	@Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no task is set; cancel(true) may interrupt the task's thread before
        // the fields are cleared and dialog 3 removed.
        if (audio.currentInfoTask != null) {
            audio.currentInfoTask.cancel(true);
            audio.pendingTrackItem = null;
            audio.currentInfoTask = null;
            audio
                    .removeDialog(3);
        }
    }

    final Audio71390 audio;
}
