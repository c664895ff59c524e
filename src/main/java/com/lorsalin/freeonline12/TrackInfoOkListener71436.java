/*
 * Lets an Audio71436 screen know its track-info dialog has closed; the click ignores dialog and
 * which, so every button acts alike.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track-info dialog's button is pressed.
 */
final class TrackInfoOkListener71436 implements DialogInterface.OnClickListener
{
    final Audio71436 audio;
    TrackInfoOkListener71436(Audio71436 a) { this.audio = a; }
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.audio.showingTrackInfo = false;
    }
}
