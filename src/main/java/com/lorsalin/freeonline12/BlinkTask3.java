/*
 * Each run shows or hides the current-time label according to blinkVisible and then inverts that
 * flag, so successive runs alternate.
 */
package com.lorsalin.freeonline12;

import android.view.View;

final class BlinkTask3 implements Runnable {
    BlinkTask3(Audio71421 audio) {
        this.audio = audio;
    }
    
    public final void run() {
        // Without a time view nothing happens, and the flag keeps its value.
        if (audio.timeCurrent != null) {
            // Update animation visibility
            if (audio.blinkVisible) {
                audio.timeCurrent.setVisibility(View.VISIBLE);
            }
            else {
                audio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            
            // Toggle the animation
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
    
    private final Audio71421 audio;
}
