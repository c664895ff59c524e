package com.lorsalin.freeonline12;

import android.view.View;

/** Runnable object for blinking track time indicator. */
final class IndicatorBlinker implements Runnable
{
    // Activity containing the current time view
    final Audio71443 activity;

    /** Constructor. */
    IndicatorBlinker(Audio71443 main)
    {
        // The runnable does not repost itself, so the caller schedules every blink.
        activity = main;
    }

    /** Method that is called back to blink the track time indicator. */
    public final void run()
    {
        // Do blinking only if the view is still assigned
        if (activity.currentTimeView != null)
        {
            // Make visible or invisible
            if (activity.blinkVisible)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            // Toggle visibility flag
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
