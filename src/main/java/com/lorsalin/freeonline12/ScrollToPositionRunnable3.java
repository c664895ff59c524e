package com.lorsalin.freeonline12;

import android.widget.ScrollView;

/** Runnable class for returning scroll view to prior position. */
final class ScrollToPositionRunnable3 implements Runnable
{
    /** Activity containing scroll view. */
    final Audio71443 activity;
    /** Scroll view for track info. */
    final ScrollView scrollView;
    
    /** Constructor. */
    ScrollToPositionRunnable3(Audio71443 main, ScrollView view)
    {
        activity = main;
        scrollView = view;
    }

    /** Method that is called back to scroll view to prior position. */
    public final void run()
    {
        // Only the vertical position is restored; x is always 0.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
