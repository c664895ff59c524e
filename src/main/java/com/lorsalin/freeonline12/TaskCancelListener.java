package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {

    final Audio71446 activity;

    TaskCancelListener(Audio71446 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no lookup task, cancelling does nothing more.
        if (activity.currentTrackInfoTask != null)
        {
            // cancel(true) may interrupt the running lookup. Its callback then never fills the
            // fields, so the task and the item are cleared and dialog 3 removed.
            activity.currentTrackInfoTask.cancel(true);
            activity.currentTrackInfoTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(Audio71446.LOADING_TRACK_INFO_DIALOG);
        }
    }
}
