package com.lorsalin.freeonline12;

import android.widget.ScrollView;

/*
This returns the scrollable view back to its saved position.
This does NOT erase the saved scroll position.
*/

final class ScrollToEndTask2 implements Runnable
{

    final ScrollView view;
    final Audio71442 audio;

    ScrollToEndTask2(Audio71442 pActivity71442, ScrollView pScrollView)
    {
        audio = pActivity71442;
        view = pScrollView;
    }

    /**
     * Reads trackInfoScrollY at run time, not at construction. The X offset is always reset to 0.
     */
    public void run()
    {
        //Set the Y position of the scroll viewer.
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
