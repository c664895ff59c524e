/*
 * Scrolls the given ScrollView to the activity's saved trackInfoScrollY, with x fixed at 0, when
 * run.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollToLineTask implements Runnable {
    final Audio71432 activity;
    final ScrollView scrollView;

    ScrollToLineTask(Audio71432 a, ScrollView sv) {
        activity = a;
        scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
