/*
 * Runnable for Audio71433 that scrolls its ScrollView to the saved trackInfoScrollY, read at run
 * time, with the horizontal offset fixed at 0.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

/**
 * Scrolls the track-info text back to the position it had.
 */
final class ScrollToDescriptionRunnable implements Runnable
{
    final Audio71433 audio;
    final ScrollView scrollView;
    ScrollToDescriptionRunnable(Audio71433 a, ScrollView v)
    {
        this.audio = a;
        this.scrollView = v;
    }
    @Override
    public final void run()
    {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
