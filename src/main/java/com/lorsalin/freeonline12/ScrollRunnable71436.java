/*
 * Runnable holding Audio71436 and a ScrollView. Each run applies trackInfoScrollY as read at that
 * moment, so later changes to the field take effect.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

/**
 * Scrolls the track-info text back to the position it had.
 */
final class ScrollRunnable71436 implements Runnable
{
    final Audio71436 audio;
    final ScrollView scrollView;
    ScrollRunnable71436(Audio71436 a, ScrollView v)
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
