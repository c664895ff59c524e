package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/** Cancel a pending track info task. */
final class CancelTaskListener71417 implements DialogInterface.OnCancelListener {
    final Audio71417 audio;

    CancelTaskListener71417(Audio71417 context) {
        audio = context;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Acts only while an info task exists. The saved scroll position is dropped too, so the
        // next track info dialog opens scrolled to the top.
        if (audio.infoTask != null) {
            // Cancel the info retrieval task.
            audio.infoTask.cancel(true);
            audio.trackInfoItem = null;
            audio.infoTask = null;
            // Hide the wait dialog box.
            audio.removeDialog(3);
        }
    }
}
