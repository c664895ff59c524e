package com.lorsalin.freeonline12;

import android.widget.Toast;

/**
 * <p>Runnable that shows an error toast when the track metadata lookup fails.</p>
 */
final class AudioStreamErrorTask implements Runnable {

    final Audio71448 audioActivity;

    AudioStreamErrorTask(Audio71448 audioActivity) {
        this.audioActivity = audioActivity;
    }

    /**
     * Removes dialog 3 and shows a long toast. Dialog 2 is not opened and no field changes.
     */
    @Override
    public final void run() {
        audioActivity.removeDialog(3);
        Toast.makeText(audioActivity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
