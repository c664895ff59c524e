/*
 * Flips the Audio71447 current-time label between visible and invisible on each run, with the
 * activity's blinkVisible field carrying the phase between runs.
 */
package com.lorsalin.freeonline12;

import android.view.View;

final class BlinkRunnableV2 implements Runnable {

    final Audio71447 activity;

    BlinkRunnableV2(Audio71447 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // While the label is null, nothing happens and blinkVisible is not flipped either.
        if (activity.currentTime != null)
        {
            // Hidden as INVISIBLE, so the label keeps its layout
            // space.
            if (activity.blinkVisible)
                activity.currentTime.setVisibility(View.VISIBLE);
            else
                activity.currentTime.setVisibility(View.INVISIBLE);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
