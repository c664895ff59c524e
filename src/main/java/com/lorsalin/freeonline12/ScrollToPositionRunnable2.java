/*
 * Scrolls the given ScrollView to the player's trackInfoScrollY, reading it when run rather than
 * when created; x is always 0.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    final Audio71438 player;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Audio71438 audio71438, ScrollView scrollview) {
        player = audio71438;
        scrollView = scrollview;
    }

    public final void run() {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
}
