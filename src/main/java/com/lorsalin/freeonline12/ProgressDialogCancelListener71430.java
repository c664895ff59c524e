/*
 * Bound to an Audio71430 screen. onCancel acts only while trackInfoTask is set: it cancels the
 * task with interruption allowed, clears it and pendingTrackItem, and removes dialog 3. A repeated
 * cancel then finds nothing to do.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog cancels the running track-info task and forgets it
 * and its item.
 */
final class ProgressDialogCancelListener71430 implements DialogInterface.OnCancelListener
{
    final Audio71430 audio;
    ProgressDialogCancelListener71430(Audio71430 a) { this.audio = a; }
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (this.audio.trackInfoTask != null)
        {
            this.audio.trackInfoTask.cancel(true);
            this.audio.trackInfoTask = null;
            this.audio.pendingTrackItem = null;
            // removeDialog drops the managed dialog, so showing dialog 3 again builds a fresh one.
            this.audio.removeDialog(3);
        }
    }
}
