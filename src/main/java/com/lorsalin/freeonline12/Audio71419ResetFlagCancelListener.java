/*
 * Clears showingTrackInfo when the dialog is cancelled, so the activity no longer records the
 * track info as showing.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class Audio71419ResetFlagCancelListener implements DialogInterface.OnCancelListener
{
    final private Audio71419 audio;

    Audio71419ResetFlagCancelListener(Audio71419 audio)
    {
	this.audio = audio;
    }

    public void onCancel(DialogInterface dialog)
    {
	audio.showingTrackInfo = false;
    }
}
