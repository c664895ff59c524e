package com.lorsalin.freeonline12;

import android.view.View;

/** Runnable object for blinking track time indicator. */
final class IndicatorBlinkerAlt implements Runnable
{
    // Activity containing the current time view
    final Audio71444 activity;

    /** Constructor. */
    IndicatorBlinkerAlt(Audio71444 main)
    {
        // The runnable does not repost itself, so each blink must be scheduled by the caller.
        activity = main;
    }

    /** Method that is called back to blink the track time indicator. */
    public final void run()
    {
        // Do blinking only if the view is still assigned
        if (activity.timeCurrent != null)
        {
            // Make visible or invisible
            if (activity.blinkVisible)
                activity.timeCurrent.setVisibility(View.VISIBLE);
            else
                activity.timeCurrent.setVisibility(View.INVISIBLE);
            // Toggle visibility flag
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
