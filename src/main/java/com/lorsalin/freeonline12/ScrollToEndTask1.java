package com.lorsalin.freeonline12;

import android.widget.ScrollView;

/*
This returns the scrollable view back to its saved position.
This does NOT erase the saved scroll position.
*/

final class ScrollToEndTask1 implements Runnable
{

    final ScrollView view;
    final Audio71441 audio;

    ScrollToEndTask1(Audio71441 pActivity71441, ScrollView v)
    {
        audio = pActivity71441;
        view = v;
    }

    /**
     * Reads trackInfoScrollY when it runs, not when it is constructed. X is always reset to 0.
     */
    public void run()
    {
        //Set the Y position of the scroll viewer.
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
