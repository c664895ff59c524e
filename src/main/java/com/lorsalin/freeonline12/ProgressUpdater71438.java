/*
 * Runnable that copies Audio71438's service position to its seek bar and label. It keeps the
 * owner's progressUpdater field scheduled while playback runs.
 */
package com.lorsalin.freeonline12;

final class ProgressUpdater71438
implements Runnable {
    final Audio71438 owner;

    ProgressUpdater71438(Audio71438 a) {
        this.owner = a;
    }

    /**
     * Copies the playback position onto the seek bar and the time label, then re-posts itself
     * every 1000 ms while playing.
     */
    @Override
    public final void run() {
        // With no service there is no update and no repost, so the chain stops until something
        // posts it again.
        if (this.owner.audioService != null) {
            // The -1 start value is always overwritten before use whenever the seek bar exists.
            int progress = -1;
            if (this.owner.seekBar != null) {
                progress = this.owner.audioService.getPosition();
                // A position of -1 still goes to the bar, but the label reads 0:00 instead of a
                // formatted time.
                if (progress != -1) {
                    this.owner.seekBar.setProgress(progress);
                    this.owner.setCurrentTime(TimeFormatter.format(progress));
                } else {
                    this.owner.seekBar.setProgress(progress);
                    this.owner.setCurrentTime("0:00");
                }
                // Once playback is not playing, the loop ends until something posts it again.
                if (this.owner.audioService.isPlaying()) {
                    this.owner.seekBar.postDelayed(this.owner.progressUpdater, 1000);
                }
            } else {
                // With no seek bar there is nothing to post on, so updateSeekBar is called instead
                // of rescheduling.
                this.owner.updateSeekBar();
            }
        }
    }
}
