package com.lorsalin.freeonline12;

import android.widget.Toast;

/** Runs on the UI thread to show an error toast when track info fails. */
final class TrackInfoErrorRunnableAlt2 implements Runnable {
    TrackInfoErrorRunnableAlt2(Audio71388 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        audio.removeDialog(Audio71388.DLG_REMOTE_TRACK_INFO);
        // The activity serves as the Context; the message comes from a string resource and uses
        // the long duration.
        Toast toast = Toast.makeText(audio,
                R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
        toast.show();
    }

    /** The enclosing activity instance. */
    private final Audio71388 audio;
}
