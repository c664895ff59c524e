/*
 * Scrolls the given view vertically to the activity's saved trackInfoScrollY, keeping x at 0.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollToPositionRunnable71401 implements Runnable
{

    private final Audio71401 activity;
    private final ScrollView scroll;
    
    ScrollToPositionRunnable71401(final Audio71401 activity,
                                       final ScrollView scroll)
    {
        this.activity = activity;
        this.scroll = scroll;
    }
    
    @Override
    public final void run()
    {
        // The offset is read when this runs, not when it is built, so a value stored after posting
        // still applies.
        scroll.scrollTo(0,activity.trackInfoScrollY);
    }

}
