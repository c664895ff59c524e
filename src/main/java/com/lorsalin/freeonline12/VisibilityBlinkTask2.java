/*
 * Each run applies the state held in blinkVisible to the view and then flips the flag, so repeated
 * posting makes the time blink. Without a view the flag stays as it was.
 */
package com.lorsalin.freeonline12;

import android.view.View;

// Toggles the visibility of the current-time display on each run.
final class VisibilityBlinkTask2 implements Runnable {
    final Audio71423 audio;

    VisibilityBlinkTask2(Audio71423 playlistActivity) {
        this.audio = playlistActivity;
    }

    @Override
    public final void run() {
        if (this.audio.timeCurrent != null) {
            // For example, true shows the view and leaves the flag false, so the next run hides
            // it.
            if (this.audio.blinkVisible) {
                this.audio.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                this.audio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
