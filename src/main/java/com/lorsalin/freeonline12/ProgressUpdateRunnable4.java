/*
 * Copies the service's playback position into the seek bar and time label. While the service is
 * playing, it posts activity.seekTicker again 1000 ms later, so updates stop once playback stops.
 */
package com.lorsalin.freeonline12;

// Runnable for updating progress indicators
final class ProgressUpdateRunnable4 implements Runnable {
    final Audio71451 activity;
    
    ProgressUpdateRunnable4(Audio71451 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int currentPosition = activity.audioService.getPosition();
                // A position of -1 means there is no position, and the label then shows 0:00
                // instead of a formatted time.
                if (currentPosition != -1) {
                    activity.seekBar.setProgress(currentPosition);
                    activity.setCurrentTime(TimeFormatter.format(currentPosition));
                } else {
                    activity.seekBar.setProgress(currentPosition);
                    activity.setCurrentTime("0:00");
                }
                
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.seekTicker, 1000L);
                }
            } else {
                // When there is no seek bar yet, this defers to updateSeekBar, and nothing is
                // reposted on this path.
                activity.updateSeekBar();
            }
        }
    }
}
