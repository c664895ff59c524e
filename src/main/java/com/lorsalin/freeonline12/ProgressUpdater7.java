/*
 * Self-rescheduling tick that copies the service position into the Audio71385 seek bar and
 * current-time label.
 */
package com.lorsalin.freeonline12;

final class ProgressUpdater7 implements Runnable {
    final Audio71385 audio;

    ProgressUpdater7(Audio71385 audio) {
        this.audio = audio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int position = this.audio.audioService.getPosition();
                // -1 means no position: the bar is still set to -1, but the label shows 0:00
                // rather than a formatted time.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime("0:00");
                }
                // The next tick is posted 1000 ms later only while playing; a paused or stopped
                // service ends the loop until seekProgressRunnable is posted again.
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.seekProgressRunnable, 1000);
                    return;
                }
                return;
            }
            // A missing seek bar, like a null service, stops the loop.
        }
    }
}
