/*
 * Self-rescheduling tick that copies the service's playback position into the Audio71386 seek bar
 * and elapsed-time label.
 */
package com.lorsalin.freeonline12;

final class AltProgressUpdater implements Runnable {
    final Audio71386 audio;

    AltProgressUpdater(Audio71386 audio) {
        this.audio = audio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                // A position of -1 means no position: the bar still receives -1, but the label is
                // reset to 0:00 instead of formatting it.
                int position = this.audio.audioService.getPosition();
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setElapsedTime(TimeFormatter.format(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setElapsedTime("0:00");
                }
                // Reposts itself on the seek bar every 1000 ms only while playing; once playback
                // stops, the loop ends until progressUpdater is posted again.
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
                    return;
                }
                return;
            }
            // A missing seek bar, like a null service, stops the loop.
        }
    }
}
