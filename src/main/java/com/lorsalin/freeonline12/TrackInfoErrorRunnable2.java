package com.lorsalin.freeonline12;

import android.widget.Toast;

/**  Runnable class for handling failed track information retrieval. */
final class TrackInfoErrorRunnable2 implements Runnable
{
    /** Activity showing the progress dialog. */
    final Audio71443 activity;
    
    /** Constructor. */
    TrackInfoErrorRunnable2(Audio71443 main)
    {
        activity = main;
    }

    /** Method that is called back to close dialog and display failure message. */
    public void run()
    {
        // Only the progress dialog is removed here, and no info dialog is shown.
        activity.removeDialog(3);
        // The failure message appears as a long toast.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
