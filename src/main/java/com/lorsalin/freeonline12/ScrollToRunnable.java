/*
 * Scrolls the given ScrollView to x zero and the activity's trackInfoScrollY, read at the moment
 * the runnable runs rather than when it is created.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {

    final Audio71446 activity;
    final ScrollView scrollView;

    ScrollToRunnable(Audio71446 audio71446, ScrollView scrollview)
    {
        activity = audio71446;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
