package com.lorsalin.freeonline12;

import android.widget.ScrollView;

/**
 * {@link ScrollView} <code>Runnable</code> that restores the vertical scroll position
 * of the track information dialog.
 * 
 * @see Audio71390
 */
final class ScrollToPositionRunnable7 implements Runnable {
    ScrollToPositionRunnable7(Audio71390 audio, ScrollView scrollView) {
        super();
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // trackInfoScrollY is read when this runs, not when it is built, so the latest saved value
        // applies; x is always 0.
        scrollView
                .scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio71390 audio;
    final ScrollView scrollView;
}
