/*
 * Runnable pairing Audio71396 with a ScrollView. It moves to (0, trackInfoScrollY), reading the
 * field when it runs, and ScrollView clamps any offset past the content.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

/** Scrolls {@link Audio71396}'s track info to its saved offset once the dialog is laid out. */
final class ScrollToEndRunnable4 implements Runnable {
    final Audio71396 activity;
    final ScrollView scrollView;

    ScrollToEndRunnable4(Audio71396 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
