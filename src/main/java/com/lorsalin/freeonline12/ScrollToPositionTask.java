/*
 * When run, moves the given ScrollView back to the activity's stored trackInfoScrollY, keeping the
 * horizontal offset at 0.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
    final Audio71431 activity;
    final ScrollView scrollView;

    ScrollToPositionTask(Audio71431 a, ScrollView sv) {
        activity = a;
        scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
