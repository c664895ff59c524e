package com.lorsalin.freeonline12;

import android.widget.Toast;

/** Reports that the track info could not be retrieved. */
final class TrackInfoErrorRunnable71418 implements Runnable {
    final Audio71418 audio;

    TrackInfoErrorRunnable71418(Audio71418 context) {
        audio = context;
    }

    @Override
    public final void run() {
        // Hide the wait dialog box.
        audio.removeDialog(3);
        // Only the wait dialog is removed. No track info dialog is shown and showingTrackInfo is
        // left unchanged.
        Toast toast =
            Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
        toast.show();
    }
}
