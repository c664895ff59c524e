/*
 * Runnable that moves the seek bar and time label to the service's current position. It reposts
 * itself every second while playback continues.
 */
package com.lorsalin.freeonline12;

final class Audio71429ProgressTask implements Runnable {
    final Audio71429 audio;

    Audio71429ProgressTask(Audio71429 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        // If there is no service or no seek bar, nothing is done and no repost is made, which ends
        // the update loop.
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int position = this.audio.audioService.getPosition();
                // A position of -1 means no position is known. The bar still receives -1, which
                // ProgressBar clamps to 0, and the label shows 0:00.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime(Audio71429.formatTime(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime("0:00");
                }

                if (this.audio.audioService.isPlaying()) {
                    // The runnable is reposted on the seek bar only while playing, so pausing or
                    // stopping ends the one-second loop until something posts it again.
                    this.audio.seekBar.postDelayed(this.audio.positionUpdater, 1000L);
                }
            }
        }
    }
}
