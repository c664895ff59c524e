/*
 * Scrolls the given scroll view to the activity's stored trackInfoScrollY, keeping the horizontal
 * offset at 0.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollRunnable4 implements Runnable {

    final ScrollView scrollView;
    final Audio71389 activity;

    ScrollRunnable4(Audio71389 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
