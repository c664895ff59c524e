/*
 * Failure path for Audio71430. Only the loading dialog is closed, and no track-info field is
 * changed.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports with a long toast that track info could not be fetched.
 */
final class TrackInfoErrorRunnable71430 implements Runnable
{
    final Audio71430 audio;

    TrackInfoErrorRunnable71430(Audio71430 a) { this.audio = a; }

    @Override
    public final void run()
    {
        this.audio.removeDialog(3);

        // LENGTH_LONG keeps the message up longer than LENGTH_SHORT would.
        Toast error = Toast.makeText(
            this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);

        error.show();
    }
}
