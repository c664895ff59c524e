package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/** Cancels the track info loading task when the progress dialog is cancelled. */
final class CancelLoadListener3 implements DialogInterface.OnCancelListener {
    CancelLoadListener3(Audio71386 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancel the in-progress loading task if active
        if (audio.trackLoadTask != null) {
            // With no task, nothing is cleared. Passing true lets AsyncTask interrupt the worker
            // thread if it is already running.
            audio.trackLoadTask.cancel(true);
            audio.trackInfoItem = null;
            audio.trackLoadTask = null;
            audio.removeDialog(Audio71386.DLG_REMOTE_TRACK_INFO);
        }
    }

    /** The enclosing activity instance. */
    private final Audio71386 audio;
}
