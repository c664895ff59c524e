/*
 * Bound to an Audio71436 screen. onCancel acts only while pendingTask is set: it cancels that task
 * with interruption allowed, clears pendingTask and pendingItem, and removes dialog 3. A second
 * cancel then finds nothing to do.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog cancels the running track-info task and forgets it
 * and its item.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener
{
    final Audio71436 audio;
    ProgressCancelListener(Audio71436 a) { this.audio = a; }
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (this.audio.pendingTask != null)
        {
            this.audio.pendingTask.cancel(true);
            this.audio.pendingTask = null;
            this.audio.pendingItem = null;
            // removeDialog drops the managed dialog, so showing dialog 3 again builds a fresh one.
            this.audio.removeDialog(3);
        }
    }
}
