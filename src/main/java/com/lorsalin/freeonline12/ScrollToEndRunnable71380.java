/*
 * Runnable pairing Audio71380 with one ScrollView. On each run it applies the activity's
 * trackInfoScrollY, read at that moment, so the latest saved offset wins, and ScrollView keeps it
 * within the content.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollToEndRunnable71380 implements Runnable {
    final Audio71380 activity;
    final ScrollView scrollView;

    ScrollToEndRunnable71380(Audio71380 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    /**
     * Restores the saved vertical offset trackInfoScrollY. The horizontal position is always reset
     * to 0.
     */
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
