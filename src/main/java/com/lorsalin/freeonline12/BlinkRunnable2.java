package com.lorsalin.freeonline12;

/**
 * Makes the current-time label blink: each run flips it between shown and hidden, and wasPaused
 * holds the phase.
 */
final class BlinkRunnable2 implements Runnable {

    final Audio71446 activity;

    BlinkRunnable2(Audio71446 audio71446)
    {
        activity = audio71446;
    }

    @Override
    public final void run()
    {
        if (activity.timeCurrent != null)
        {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the hidden label keeps its layout
            // space.
            if (activity.wasPaused)
                activity.timeCurrent.setVisibility(0);
            else
                activity.timeCurrent.setVisibility(4);
            Audio71446 audio71446 = activity;
            boolean flag;
            if (!activity.wasPaused)
                flag = true;
            else
                flag = false;
            // Inverted every run, so the next call undoes this one.
            audio71446.wasPaused = flag;
        }
    }
}
