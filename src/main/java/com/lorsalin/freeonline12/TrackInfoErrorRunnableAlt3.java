/*
 * Removes dialog 3 and shows a long toast reporting that track info is unavailable. It leaves
 * infoTask and showingTrackInfo unchanged.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

final class TrackInfoErrorRunnableAlt3 implements Runnable {
    final Audio71417 audio;

    TrackInfoErrorRunnableAlt3(Audio71417 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG).show();
    }
}
