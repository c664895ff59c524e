package com.lorsalin.freeonline12;

import android.view.View;

/** Runnable that toggles the visibility of the blink view. */
final class BlinkRunnable11 implements Runnable {
    /** Creates the runnable bound to the given activity instance. */
    BlinkRunnable11(Audio71388 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        // Toggle the blink indicator visibility
        if (audio.blinkView != null) {
            // The view follows the current flag, then the flag flips, so runs alternate visible
            // and invisible; a null view leaves the flag untouched.
            if (audio.blinkVisible) {
                audio.blinkView.setVisibility(View.VISIBLE);
            } else {
                audio.blinkView.setVisibility(View.INVISIBLE);
            }
            audio.blinkVisible = !audio.blinkVisible;
        }
    }

    /** The activity instance to update blink visibility on. */
    private final Audio71388 audio;
}
