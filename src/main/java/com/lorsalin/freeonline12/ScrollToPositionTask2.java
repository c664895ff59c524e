/*
 * Scrolls the ScrollView to the Audio71439 trackInfoScrollY as it stands at run time, keeping x at
 * 0.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {
    final Audio71439 player;
    final ScrollView scrollView;

    ScrollToPositionTask2(Audio71439 audio71439, ScrollView scrollview) {
        player = audio71439;
        scrollView = scrollview;
    }

    public final void run() {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
}
