package com.lorsalin.freeonline12;

import android.widget.ScrollView;

/** Set the initial scroll position for the track info view. */
final class ScrollToPositionRunnable71417 implements Runnable {
    final Audio71417 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable71417(Audio71417 context, ScrollView v) {
        audio = context;
        scrollView = v;
    }

    @Override
    public final void run() {
        // Only the vertical offset is restored; the horizontal position is always reset to 0.
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
