/*
 * Pairs with TrackInfoListener71433, which sets showingTrackInfo before showDialog(2); any button,
 * whatever its which value, sets it back.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track-info dialog's button is pressed.
 */
final class TrackInfoOkListener71433 implements DialogInterface.OnClickListener
{
    final Audio71433 audio;
    TrackInfoOkListener71433(Audio71433 a) { this.audio = a; }
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.audio.showingTrackInfo = false;
    }
}
