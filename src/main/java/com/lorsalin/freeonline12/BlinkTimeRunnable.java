/*
 * The state is kept in the view itself rather than in a flag on Audio71400.
 */
package com.lorsalin.freeonline12;

import android.view.View;

/** Blinks Audio71400's current time while playback is paused: each run flips its visibility. */
final class BlinkTimeRunnable implements Runnable
{
    /**
     * Activity that owns timeCurrentView.
     */
    private final Audio71400 activity;

    BlinkTimeRunnable(final Audio71400 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // Until the view exists each run does nothing.
        if (activity.timeCurrentView != null)
        {
            // Visibility is read back from the view, so a GONE view counts as not visible and
            // becomes VISIBLE on the next run.
            activity.timeCurrentView.setVisibility(
                    activity.timeCurrentView.getVisibility() == View.VISIBLE
                            ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
