/*
 * Clears showingTrackInfo when any dialog button is clicked; the which argument is ignored, so
 * every button has the same effect.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class Audio71420ResetFlagClickListener implements DialogInterface.OnClickListener
{
    final private Audio71420 audio;

    Audio71420ResetFlagClickListener(Audio71420 audio)
    {
	this.audio = audio;
    }

    public void onClick(DialogInterface dialog, int which)
    {
	audio.showingTrackInfo = false;
    }
}
