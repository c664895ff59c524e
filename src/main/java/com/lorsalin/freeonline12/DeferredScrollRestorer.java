/*
 * Runnable that puts a ScrollView back at Audio71399's saved offset. trackInfoScrollY is read when
 * the runnable runs, not when it is built, so the latest saved value is used.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class DeferredScrollRestorer implements Runnable {
    final Audio71399 activity;
    final ScrollView scrollView;

    DeferredScrollRestorer(Audio71399 activity, ScrollView scrollView) {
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
