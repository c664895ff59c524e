package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/** Listener class to clear the track info flag when a dialog is canceled. */
final class DismissDialogOnCancel implements DialogInterface.OnCancelListener
{
    /** Activity showing the track info dialog. */
    final Audio71443 activity;
    
    /** Constructor. */
    DismissDialogOnCancel(Audio71443 main)
    {
        activity = main;
    }

    public final void onCancel(DialogInterface unused)
    {
        // Cancelling with back clears the flag, just as a button click does.
        activity.showingTrackInfo = false;
    }
}
