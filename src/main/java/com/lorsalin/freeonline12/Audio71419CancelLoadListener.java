/*
 * When the dialog is cancelled, cancels a running info task with interrupt, clears trackInfoItem
 * and infoTask, and removes dialog 3; with no task it does nothing.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class Audio71419CancelLoadListener implements DialogInterface.OnCancelListener
{
    final private Audio71419 audio;

    Audio71419CancelLoadListener(Audio71419 audio)
    {
	this.audio = audio;
    }

    public void onCancel(DialogInterface dialog)
    {
	if (audio.infoTask != null)
	{
	    audio.infoTask.cancel(true);
	    audio.trackInfoItem = null;
	    audio.infoTask = null;
	    audio.removeDialog(3);
	}
    }
}
