/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched; trackInfoTask
 * and pendingItem are left as they are.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    TrackInfoErrorTask(Audio71421 audio) {
        this.audio = audio;
    }
    
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(
            audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG
        ).show();
    }

    private final Audio71421 audio;
}
