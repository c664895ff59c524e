package com.lorsalin.freeonline12;

import android.widget.Toast;

/** Runs on the UI thread to show an error toast when track info fails. */
final class TrackInfoErrorRunnable8 implements Runnable {
    TrackInfoErrorRunnable8(Audio71386 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        // Remove loading dialog and show error toast
        audio.removeDialog(Audio71386.DLG_REMOTE_TRACK_INFO);
        // The activity serves as the Context; the message comes from a string resource and uses
        // the long duration.
        Toast toast = Toast.makeText(audio,
                R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
        toast.show();
    }

    /** The enclosing activity instance. */
    private final Audio71386 audio;
}
