package com.lorsalin.freeonline12;

import android.widget.ScrollView;

// Restores the saved scroll position of the track info view
final class ScrollToEndRunnable implements java.lang.Runnable {
    final Audio71450 activity;
    final ScrollView scrollView;
    
    ScrollToEndRunnable(Audio71450 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }
    
    /**
     * The offset is read from trackInfoScrollY when this runs, not when it was posted. x is always
     * 0.
     */
    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
