package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/** Clear the track info flag when a dialog button is clicked. */
final class LoadDismissListener
    implements 
        DialogInterface.OnClickListener
{
    private final Audio71400 activity;
    
    LoadDismissListener(final Audio71400 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(
            final DialogInterface dialog, 
            final int ignored)
    {
        // Any button clears the flag, and the button index is ignored. Cancelling is handled by
        // LoadCancelListener3.
        activity.showingTrackInfo = false;
    }

}
