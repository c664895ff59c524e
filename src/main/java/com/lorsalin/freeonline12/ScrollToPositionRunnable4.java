/*
 * Scrolls the given ScrollView to x 0 and the owner's trackInfoScrollY. The offset is read when
 * run executes, not when the runnable is built.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4
implements Runnable {
    final Audio71449 owner;
    final ScrollView scrollView;

    ScrollToPositionRunnable4(Audio71449 a, ScrollView scroll) {
        this.owner = a;
        this.scrollView = scroll;
    }

    @Override
    public final void run() {
        int x = 0;
        this.scrollView.scrollTo(x, this.owner.trackInfoScrollY);
    }
}
