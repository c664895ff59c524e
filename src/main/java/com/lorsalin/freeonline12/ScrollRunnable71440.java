/*
 * Runnable for Audio71440 that sets the ScrollView's vertical offset to trackInfoScrollY, read
 * when it runs. ScrollView keeps the offset within its content.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

/**
 * Scrolls the track-info text back to the position it had.
 */
final class ScrollRunnable71440 implements Runnable
{
    final Audio71440 audio;
    final ScrollView scrollView;
    ScrollRunnable71440(Audio71440 a, ScrollView v)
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
