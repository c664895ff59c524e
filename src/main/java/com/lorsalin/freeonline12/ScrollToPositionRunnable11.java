/*
 * Scrolls the given ScrollView to x 0 and the y offset in trackInfoScrollY, reading that field
 * when the runnable runs rather than when it is built.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

/**
 * Runnable class to position the scroll view.
 *
 */
final class ScrollToPositionRunnable11 implements Runnable {
    final Audio71416 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable11(Audio71416 audio, ScrollView sv) {
        this.audio = audio;
        this.scrollView = sv;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
