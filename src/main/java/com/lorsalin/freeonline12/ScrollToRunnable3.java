package com.lorsalin.freeonline12;

import android.widget.ScrollView;

/** Runs on the UI thread to restore the scroll position of the track info view. */
final class ScrollToRunnable3 implements Runnable {
    ScrollToRunnable3(Audio71386 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public void run() {
        // Reads the saved offset when it runs, not when posted, and keeps horizontal scroll at
        // zero.
        view.scrollTo(0, audio.trackInfoScrollY);
    }

    /** The enclosing activity instance. */
    private final Audio71386 audio;

    /** The scroll view to update. */
    private final ScrollView view;
}
