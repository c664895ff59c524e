/*
 * Scrolls the given view to the vertical offset stored in Audio71421's trackInfoScrollY, with the
 * horizontal offset fixed at 0.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class SecondaryScrollToPositionTask implements Runnable {
    SecondaryScrollToPositionTask(Audio71421 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }
    
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
    
    private final Audio71421 audio;
    private final ScrollView scrollView;
}
