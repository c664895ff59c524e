package com.lorsalin.freeonline12;

import android.view.View;

final class Audio71429BlinkTask implements Runnable {
    final Audio71429 audio;

    Audio71429BlinkTask(Audio71429 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        // Each run shows (VISIBLE) or hides (INVISIBLE) the time view and flips
        // blinkVisible. INVISIBLE keeps the layout space. The task does not repost itself.
        if (this.audio.currentTimeView != null) {
            if (this.audio.blinkVisible) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.audio.blinkVisible =! this.audio.blinkVisible;
        }
    }
}
