/*
 * Button hook for Audio71430's track-info dialog. The which argument is ignored, and only the
 * activity's showingTrackInfo field is written.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track-info dialog's button is pressed.
 */
final class DialogClickListener71430 implements DialogInterface.OnClickListener
{
    final Audio71430 audio;
    DialogClickListener71430(Audio71430 a) { this.audio = a; }
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.audio.showingTrackInfo = false;
    }
}
