/*
 * Failure path that removes dialog 3 and shows a long toast; the task and item fields stay
 * unchanged.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

final class TrackInfoErrorTask22 implements Runnable {
    final Audio71423 audio;

    TrackInfoErrorTask22(Audio71423 activity) {
        this.audio = activity;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
