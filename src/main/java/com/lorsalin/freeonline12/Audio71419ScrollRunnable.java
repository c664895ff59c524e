/*
 * Scrolls the given ScrollView to the vertical offset held in trackInfoScrollY, keeping x at 0,
 * each time the runnable runs.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class Audio71419ScrollRunnable implements Runnable
{
    final private Audio71419 audio;
    final private ScrollView scrollView;

    Audio71419ScrollRunnable(Audio71419 audio, ScrollView scrollView)
    {
	this.audio = audio;
	this.scrollView = scrollView;
    }

    public void run()
    {
	scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
