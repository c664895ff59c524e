/*
 * Cancel hook for Audio71440's dialog 3. When there is no task, cancelling changes nothing. When
 * there is one, cancel(true) may also interrupt its worker thread.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog cancels the running track-info task and forgets it
 * and its item.
 */
final class FetchCancelListener implements DialogInterface.OnCancelListener
{
    final Audio71440 audio;
    FetchCancelListener(Audio71440 a) { this.audio = a; }
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (this.audio.trackInfoTask != null)
        {
            this.audio.trackInfoTask.cancel(true);
            this.audio.trackInfoTask = null;
            this.audio.pendingItem = null;
            // removeDialog drops the managed dialog so the next showDialog(3) builds it again.
            this.audio.removeDialog(3);
        }
    }
}
