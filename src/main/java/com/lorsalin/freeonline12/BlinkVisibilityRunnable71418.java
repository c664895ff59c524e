package com.lorsalin.freeonline12;

import android.view.View;

/** Blink parts of the media time display. */
final class BlinkVisibilityRunnable71418 implements Runnable {

    final Audio71418 audio;

    BlinkVisibilityRunnable71418(Audio71418 context) {
        audio = context;
    }

    @Override
    public final void run() {
        // When the time view is absent the run returns early and blinkVisible is not toggled.
        // Otherwise each run flips the state, so repeated runs alternate between visible and
        // hidden.
        if (audio.currentTimeView == null) {
            return;
        }
        // Make the current time visible or hidden depending on the
        // blink state.
        if (audio.blinkVisible) {
            audio.currentTimeView.setVisibility(View.VISIBLE);
        }
        else {
            audio.currentTimeView.setVisibility(View.INVISIBLE);
        }
        // Toggle state.
        audio.blinkVisible = !audio.blinkVisible;
    }
}
