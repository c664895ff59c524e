package com.lorsalin.freeonline12;

import android.widget.ScrollView;

/**
 * <p>Runnable that scrolls the track info dialog to the saved scroll position.</p>
 */
final class AudioScrollToTask implements Runnable {

    final Audio71447 audioActivity;
    final ScrollView scrollView;

    AudioScrollToTask(Audio71447 audioActivity, ScrollView scrollView) {
        this.audioActivity = audioActivity;
        this.scrollView = scrollView;
    }

    /**
     * Restores only the vertical offset, and x is always 0. trackInfoScrollY is read when this
     * runs, not when it is built.
     */
    @Override
    public final void run() {
        scrollView.scrollTo(0, audioActivity.scrollY);
    }
}
