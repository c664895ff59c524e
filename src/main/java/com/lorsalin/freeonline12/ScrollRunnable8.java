/*
 * Scrolls the given scroll view to the activity's trackInfoScrollY with x kept at 0, reading the
 * value when it runs rather than when it is created.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollRunnable8 implements Runnable {
    final Audio71425 activity;
    final ScrollView scrollView;

    ScrollRunnable8(Audio71425 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
