package com.lorsalin.freeonline12;

import android.view.View;

/**
 * <code>Runnable</code> used to toggle the visibility of the current time view of
 * {@link Audio71391}.
 * @see Audio71391
 */
final class VisibilityToggleRunnable implements Runnable {
    VisibilityToggleRunnable(Audio71391 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Without the view, the flag is not flipped either.
        if (audio.currentTimeView != null) {
            // Each run flips the view; blinkVisible holds the next state, true meaning visible.
            // Nothing here reposts the runnable.
            if (audio.blinkVisible) {
                audio.currentTimeView.setVisibility(
                        View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(
                        View.INVISIBLE);
            }
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
    
    final Audio71391 audio;
}
