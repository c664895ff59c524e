/*
 * Moves an Audio71380 screen's seek bar and time label to the audio service's current position.
 * While playing, it posts the screen's progressUpdater on the seek bar again one second later.
 * With no service or no seek bar it does nothing and posts nothing, so the chain ends there.
 */
package com.lorsalin.freeonline12;

final class ProgressUpdateRunnable71380 implements Runnable {
    final Audio71380 activity;

    ProgressUpdateRunnable71380(Audio71380 activity) {
        this.activity = activity;
    }

    public final void run() {
        int position;
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                position = activity.audioService.getPosition();
                // -1 means the service has no position, and the label then reads 0:00.
                if (position != -1) {
                    // A position of 1500 sets the bar to 1500, and TimeFormatter.format(1500)
                    // gives the label text.
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    // The bar is still given -1 here.
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                // Reschedules itself every 1000 ms only while playing. Any other state ends the
                // chain.
                if (activity.audioService.isPlaying()) {
                    // The post goes through the seek bar, so the update runs on the UI thread.
                    // When playing stops the chain ends, and only code outside this runnable can
                    // start it again.
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000);
                    return;
                }
                return;
            }
        }
    }
}
