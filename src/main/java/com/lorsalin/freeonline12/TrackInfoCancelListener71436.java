/*
 * Cancelling never goes through the dialog's buttons, so this listener is what resets Audio71436's
 * flag in that case.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track-info dialog is cancelled.
 */
final class TrackInfoCancelListener71436 implements DialogInterface.OnCancelListener
{
    final Audio71436 audio;
    TrackInfoCancelListener71436(Audio71436 a) { this.audio = a; }
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        this.audio.showingTrackInfo = false;
    }
}
