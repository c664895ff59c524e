/*
 * Scrolls the given ScrollView to x 0 and the vertical offset stored in trackInfoScrollY of
 * Audio71374; the track info callbacks reset that offset to 0.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollToEndRunnable3 implements Runnable {
    final Audio71374 activity;
    final ScrollView scrollView;

    ScrollToEndRunnable3(Audio71374 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
