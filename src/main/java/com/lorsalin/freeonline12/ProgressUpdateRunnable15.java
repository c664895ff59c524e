/*
 * Sets the seek bar and the current-time label from the player's position. While the player is
 * playing, it posts the activity's progressRunnable again one second later, so updates stop once
 * playback stops.
 */
package com.lorsalin.freeonline12;

final class ProgressUpdateRunnable15 implements Runnable {
    final Audio71426 activity;

    ProgressUpdateRunnable15(Audio71426 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Without a service or a seek bar nothing is updated and nothing is posted, which ends the
        // cycle.
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // A position of -1 shows 0:00 in the label, but the bar is still given -1.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }

                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
                }
            }
        }
    }
}
