/*
 * Clears showingTrackInfo when the dialog is cancelled, so the activity no longer records the
 * track info as showing.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class Audio71420ResetFlagCancelListener implements DialogInterface.OnCancelListener
{
    final private Audio71420 audio;

    Audio71420ResetFlagCancelListener(Audio71420 audio)
    {
	this.audio = audio;
    }

    public void onCancel(DialogInterface dialog)
    {
	audio.showingTrackInfo = false;
    }
}
