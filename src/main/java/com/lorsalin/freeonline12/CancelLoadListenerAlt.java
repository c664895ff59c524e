package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/** Cancels the track info loading task when the progress dialog is cancelled. */
final class CancelLoadListenerAlt implements DialogInterface.OnCancelListener {
    CancelLoadListenerAlt(Audio71388 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (audio.trackLoadTask != null) {
            // With no task, nothing is cleared. Passing true lets AsyncTask interrupt a worker
            // thread already running.
            audio.trackLoadTask.cancel(true);
            audio.trackInfoItem = null;
            audio.trackLoadTask = null;
            audio.removeDialog(Audio71388.DLG_REMOTE_TRACK_INFO);
        }
    }

    /** The enclosing activity instance. */
    private final Audio71388 audio;
}
