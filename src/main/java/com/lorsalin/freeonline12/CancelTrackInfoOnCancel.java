package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/** Listener class to cancel retrieving track info when a progress dialog is canceled. */
final class CancelTrackInfoOnCancel implements DialogInterface.OnCancelListener
{
    /** Activity containing the AsyncTask used to retrieve track info. */
    final Audio71443 activity;
    
    /** Constructor. */
    CancelTrackInfoOnCancel(Audio71443 main)
    {
        activity = main;
    }

    public final void onCancel(DialogInterface unused)
    {
        // With no info task, nothing is done here, not even removing the dialog.
        if (activity.infoTask != null)
        {
            // Passing true lets AsyncTask interrupt the worker thread if it is running.
            activity.infoTask.cancel(true);
            activity.clearTrackInfoTask();
            activity.clearPendingTrackInfo();
            activity.removeDialog(3);
        }
    }

}
