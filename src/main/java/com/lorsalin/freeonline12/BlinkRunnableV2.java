package com.lorsalin.freeonline12;

/**
 * Makes the current-time label blink: each run flips it between shown and hidden, and wasPaused
 * holds the phase.
 */
final class BlinkRunnableV2 implements Runnable {

    final Audio71447 activity;

    BlinkRunnableV2(Audio71447 audio71447)
    {
        activity = audio71447;
    }

    @Override
    public final void run()
    {
        if (activity.currentTime != null)
        {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the hidden label keeps its layout
            // space.
            if (activity.stopping)
                activity.currentTime.setVisibility(0);
            else
                activity.currentTime.setVisibility(4);
            Audio71447 audio71447 = activity;
            boolean flag;
            if (!activity.stopping)
                flag = true;
            else
                flag = false;
            // Inverted every run, so the next call undoes this one.
            audio71447.stopping = flag;
        }
    }
}
