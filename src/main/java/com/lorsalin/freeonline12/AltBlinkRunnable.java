/*
 * Each run toggles the Audio71386 elapsed-time view between visible and invisible, so repeated
 * posting makes it blink.
 */
package com.lorsalin.freeonline12;

import android.view.View;

final class AltBlinkRunnable implements Runnable {
    final Audio71386 audio;

    AltBlinkRunnable(Audio71386 audio) {
        this.audio = audio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.audio.currentTimeView == null) {
            return;
        }
        // The view takes the current flag value before the flag flips, so runs alternate VISIBLE
        // and INVISIBLE from whatever blinkVisible held.
        if (this.audio.blinkVisible) {
            this.audio.currentTimeView.setVisibility(View.VISIBLE);
        } else {
            this.audio.currentTimeView.setVisibility(View.INVISIBLE);
        }
        this.audio.blinkVisible = !this.audio.blinkVisible;
    }
}
