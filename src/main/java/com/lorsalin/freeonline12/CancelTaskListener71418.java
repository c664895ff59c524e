package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/** Cancel a pending track info task. */
final class CancelTaskListener71418 implements DialogInterface.OnCancelListener {
    final Audio71418 audio;

    CancelTaskListener71418(Audio71418 context) {
        audio = context;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Acts only while an info task exists. The saved scroll position is dropped too, so the
        // next track info dialog opens scrolled to the top.
        if (audio.trackInfoTask != null) {
            // Cancel the info retrieval task.
            audio.trackInfoTask.cancel(true);
            audio.trackInfoItem = null;
            audio.trackInfoTask = null;
            // Hide the wait dialog box.
            audio.removeDialog(3);
        }
    }
}
