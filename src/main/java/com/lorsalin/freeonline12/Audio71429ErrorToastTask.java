/*
 * Runnable that closes dialog 3 on the activity and then shows a long toast with the
 * unable-to-get-track-info message.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

final class Audio71429ErrorToastTask implements Runnable {
    final Audio71429 audio;

    Audio71429ErrorToastTask(Audio71429 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        this.audio.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
