package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/** Listener class to clear Boolean flag when a dialog is dismissed. */
final class DismissDialogOnClick implements DialogInterface.OnClickListener
{
    /** Activity showing the track info dialog. */
    final Audio71443 activity;

    /** Constructor. */
    DismissDialogOnClick(Audio71443 main)
    {
        activity = main;
    }
    
    public final void onClick(DialogInterface unused, int alsoUnused)
    {
        // A button click clears the flag, just as cancel does, so the flag follows the dialog in
        // both paths.
        activity.showingTrackInfo = false;
    }

}
