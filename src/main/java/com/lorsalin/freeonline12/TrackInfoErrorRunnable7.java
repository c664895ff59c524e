/*
 * Failure path of a track-info lookup for Audio71385: it drops the loading dialog and shows a long
 * toast instead.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

final class TrackInfoErrorRunnable7 implements Runnable {
    final Audio71385 audio;

    TrackInfoErrorRunnable7(Audio71385 audio) {
        this.audio = audio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.audio.removeDialog(Audio71385.DLG_REMOTE_TRACK_INFO);
        // No track info dialog follows.
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
