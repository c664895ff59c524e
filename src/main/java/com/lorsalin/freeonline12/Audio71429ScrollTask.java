/*
 * Runnable that scrolls the given ScrollView back to the vertical offset saved in
 * trackInfoScrollY, with the horizontal offset fixed at 0.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class Audio71429ScrollTask implements Runnable {
    final ScrollView scrollView;
    final Audio71429 audio;

    Audio71429ScrollTask(Audio71429 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
