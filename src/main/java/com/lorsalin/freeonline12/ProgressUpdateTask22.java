/*
 * Copies the playback position into the seek bar and the elapsed-time label. While the service is
 * playing it reposts the activity's progressRunnable one second later, so updates chain until
 * playback stops. It does nothing without a service or a seek bar.
 */
package com.lorsalin.freeonline12;

final class ProgressUpdateTask22 implements Runnable {
    final Audio71423 audio;

    ProgressUpdateTask22(Audio71423 playlistActivity) {
        this.audio = playlistActivity;
    }

    @Override
    public final void run() {
        // Returning without reposting ends the update chain.
        if (this.audio.audioService == null) {
            return;
        }
        if (this.audio.seekBar != null) {
            int currentPosition = this.audio.audioService.getPosition();
            // A position of -1 shows "0:00" rather than a formatted value.
            if (currentPosition != -1) {
                this.audio.seekBar.setProgress(currentPosition);
                this.audio.setCurrentTime(TimeFormatter.format(currentPosition));
            } else {
                this.audio.seekBar.setProgress(currentPosition);
                this.audio.setCurrentTime("0:00");
            }
            // Keep updating once a second while playback runs.
            if (this.audio.audioService.isPlaying()) {
                // Posting on the seek bar runs the next update on the UI thread.
                this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000);
                return;
            }
            return;
        }
    }
}
