package com.lorsalin.freeonline12;

/** Runnable that updates the playback progress display every second. */
final class ProgressUpdater8 implements Runnable {
    /** Constructs a progress updater bound to the given activity instance. */
    ProgressUpdater8(Audio71388 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        // Get current player time and display it
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int time = audio.audioService.getPosition();
                // A position of -1 still goes to setProgress, but the label shows 0:00 instead of
                // a formatted value.
                if (time != -1) {
                    audio.seekBar.setProgress(time);
                    audio.setElapsedTime(TimeFormatter.format(time));
                } else {
                    audio.seekBar.setProgress(time);
                    audio.setElapsedTime("0:00");
                }
                // Rescheduling happens only while playing; once paused or stopped, the chain ends
                // after this run.
                if (audio.audioService.isPlaying()) {
                    // Reschedule the progress updater
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000);
                }
            } else {
                // With no seek bar, updates stop rather than being rescheduled.
            }
        }
    }

    /** The activity instance whose UI is updated periodically. */
    private final Audio71388 audio;
}
