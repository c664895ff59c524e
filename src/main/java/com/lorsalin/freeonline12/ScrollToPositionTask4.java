/*
 * Scrolls the given view to the vertical offset saved in the activity's trackInfoScrollY, keeping
 * the horizontal offset at 0.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollToPositionTask4 implements Runnable {
    ScrollToPositionTask4(Audio71420 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }
    
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
    
    private final Audio71420 audio;
    private final ScrollView scrollView;
}
