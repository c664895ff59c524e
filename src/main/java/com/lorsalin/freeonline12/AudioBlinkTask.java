package com.lorsalin.freeonline12;

import android.view.View;

/**
 * <p>Runnable that toggles the visibility of the track title text view
 * to create a blinking effect.</p>
 */
final class AudioBlinkTask implements Runnable {

    final Audio71448 audioActivity;

    AudioBlinkTask(Audio71448 audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public final void run() {
        // Each run flips visibility: a true blinkVisible shows the title, a false one hides it, then
        // the flag inverts. Nothing happens without a title view.
        if (audioActivity.currentTimeView != null) {
            if (audioActivity.blinkVisible) {
                audioActivity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audioActivity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audioActivity.blinkVisible = !audioActivity.blinkVisible;
        }
    }
}
