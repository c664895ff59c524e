package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/** Clear the track info flag when the dialog is cancelled. */
final class LoadCancelListener3
    implements 
        DialogInterface.OnCancelListener
{

    private final Audio71400 activity;
    
    LoadCancelListener3(final Audio71400 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(
            final DialogInterface dialog)
    {
        // Cancelling does not reach the button listener, so the flag must be cleared here too.
        activity.showingTrackInfo = false;
    }

}
