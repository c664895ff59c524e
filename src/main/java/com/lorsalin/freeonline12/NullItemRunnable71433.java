/*
 * The failure path of Audio71433's track-info lookup, as a Runnable. It leaves the trackInfo
 * fields and task references as they were and opens no dialog 2.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

/**
 * Removes dialog 3 and says with a long toast that track info could not be read.
 */
final class NullItemRunnable71433 implements Runnable
{
    final Audio71433 audio;
    NullItemRunnable71433(Audio71433 a) { this.audio = a; }
    @Override
    public final void run()
    {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
