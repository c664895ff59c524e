/*
 * Audio71440's track-info flag would stay set after a cancel without this listener, because cancel
 * does not go through button handlers.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track-info dialog is cancelled.
 */
final class TrackInfoCancelListener71440 implements DialogInterface.OnCancelListener
{
    final Audio71440 audio;
    TrackInfoCancelListener71440(Audio71440 a) { this.audio = a; }
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        this.audio.showingTrackInfo = false;
    }
}
