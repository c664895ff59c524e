/*
 * Toggles the visibility of the activity's current-time view each time it runs, so posting it
 * repeatedly makes that view blink.
 */
package com.lorsalin.freeonline12;

import android.widget.ImageView;

/**
 * Blinks the status icon.
 *
 */
final class BlinkRunnable16 implements Runnable {
    final Audio71417 audio;

    BlinkRunnable16(Audio71417 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        if(audio.currentTimeView != null) {
            // blinkOn picks the state to show now and is then flipped, so successive runs
            // alternate visible and invisible; a null view skips the toggle.
            if(audio.blinkOn)
                audio.currentTimeView.setVisibility(ImageView.VISIBLE);
            else
                audio.currentTimeView.setVisibility(ImageView.INVISIBLE);
            audio.blinkOn = !audio.blinkOn;
        }
    }
}
