/*
 * Each run toggles the Audio71385 current-time view between visible and invisible, giving a blink
 * when posted repeatedly.
 */
package com.lorsalin.freeonline12;

import android.view.View;

final class BlinkRunnable10 implements Runnable {
    final Audio71385 audio;

    BlinkRunnable10(Audio71385 audio) {
        this.audio = audio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.audio.currentTimeView == null) {
            return;
        }
        // The visibility follows the flag's old value and the flag then inverts, so consecutive
        // runs alternate starting from blinkVisible.
        if (this.audio.blinkVisible) {
            this.audio.currentTimeView.setVisibility(View.VISIBLE);
        } else {
            this.audio.currentTimeView.setVisibility(View.INVISIBLE);
        }
        this.audio.blinkVisible = !this.audio.blinkVisible;
    }
}
