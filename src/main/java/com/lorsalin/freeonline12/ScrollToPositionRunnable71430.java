/*
 * Runnable for Audio71430 that sets its ScrollView to the saved trackInfoScrollY, read when it
 * runs. ScrollView clamps it to the content height.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

/**
 * Scrolls the track-info text back to the position it had.
 */
final class ScrollToPositionRunnable71430 implements Runnable
{
    final Audio71430 audio;
    final ScrollView scrollView;
    ScrollToPositionRunnable71430(Audio71430 a, ScrollView v)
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
