/*
 * Flips the current-time label between visible and invisible once per run; it does not post itself
 * again, so a caller must schedule each blink.
 */
package com.lorsalin.freeonline12;

import android.view.View;

final class BlinkRunnable15 implements Runnable
{

    private final Audio71401 activity;
    
    BlinkRunnable15(final Audio71401 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if (activity.currentTimeView != null)
        {
            if (activity.blinkVisible)
            {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag flips after it is used, e.g. true shows the label now and hides it on the
            // next run.
            activity.blinkVisible = 
                !activity.blinkVisible;
        }
    }
    
}
