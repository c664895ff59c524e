package com.lorsalin.freeonline12;

final class Audio71429BlinkTask implements Runnable {
    final Audio71429 audio;

    Audio71429BlinkTask(Audio71429 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        // Each run shows (0, VISIBLE) or hides (4, INVISIBLE) the time view and flips
        // autoStartPending. INVISIBLE keeps the layout space. The task does not repost itself.
        if (this.audio.currentTimeView != null) {
            if (this.audio.autoStartPending) {
                this.audio.currentTimeView.setVisibility(0);
            } else {
                this.audio.currentTimeView.setVisibility(4);
            }
            this.audio.autoStartPending =! this.audio.autoStartPending;
        }
    }
}
