/*
 * Closes dialog 3 and shows a long toast saying the track info could not be retrieved; unlike the
 * success paths it leaves trackInfoTask and pendingTrackInfoItem as they are.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

final class TrackInfoErrorRunnable71401
    implements Runnable
{

    private final Audio71401 activity;

    TrackInfoErrorRunnable71401(final Audio71401 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // Notify user that the track info could not be retrieved.
        Toast.makeText(activity, 
                       R.string.unable_to_get_track_info,
                       Toast.LENGTH_LONG).show();
    }
}
