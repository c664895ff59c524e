package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelTaskListener8 
    implements 
        DialogInterface.OnCancelListener
{
    
    private final Audio71400 activity;

    CancelTaskListener8(final Audio71400 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(
            final DialogInterface dialog)
    {
        // When trackInfoTask is null nothing happens. cancel(true) lets the running task's thread
        // be interrupted, and the task and its item are cleared.
        if (activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3);
        }
    }
}
