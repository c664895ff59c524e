package com.lorsalin.freeonline12;

import android.view.View;

/**
 * Makes the current-time label blink: each run flips it between shown and hidden, and blinkVisible
 * holds the phase.
 */
final class BlinkRunnable2 implements Runnable {

    final Audio71446 activity;

    BlinkRunnable2(Audio71446 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if (activity.timeCurrent != null)
        {
            // Hidden as INVISIBLE, so the label keeps its layout
            // space.
            if (activity.blinkVisible)
                activity.timeCurrent.setVisibility(View.VISIBLE);
            else
                activity.timeCurrent.setVisibility(View.INVISIBLE);
            // Inverted every run, so the next call undoes this one.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
