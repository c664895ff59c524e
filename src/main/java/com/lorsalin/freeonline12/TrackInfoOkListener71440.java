/*
 * Lets an Audio71440 screen know its track-info dialog has closed; the click ignores dialog and
 * which, so every button acts alike.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track-info dialog's button is pressed.
 */
final class TrackInfoOkListener71440 implements DialogInterface.OnClickListener
{
    final Audio71440 audio;
    TrackInfoOkListener71440(Audio71440 a) { this.audio = a; }
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.audio.showingTrackInfo = false;
    }
}
