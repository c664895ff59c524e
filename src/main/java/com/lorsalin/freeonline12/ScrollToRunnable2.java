/*
 * Scrolls a ScrollView to x 0 and Audio71385's trackInfoScrollY; as a Runnable, it reads the
 * offset when it runs, not when it is created.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollToRunnable2 implements Runnable {
    final ScrollView scrollView;
    final Audio71385 audio;

    ScrollToRunnable2(Audio71385 audio, ScrollView scrollView2) {
        this.audio = audio;
        this.scrollView = scrollView2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
