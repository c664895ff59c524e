/*
 * A cancel through back or an outside touch bypasses the dialog's buttons, so this listener resets
 * the flag for Audio71433 on that path.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track-info dialog is cancelled.
 */
final class TrackInfoCancelListener71433 implements DialogInterface.OnCancelListener
{
    final Audio71433 audio;
    TrackInfoCancelListener71433(Audio71433 a) { this.audio = a; }
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        this.audio.showingTrackInfo = false;
    }
}
