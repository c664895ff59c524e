package com.lorsalin.freeonline12;

/** Update the seekbar progress display. */
final class ProgressUpdateRunnable71418 implements Runnable {
    final Audio71418 audio;

    ProgressUpdateRunnable71418(Audio71418 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService == null) {
            return;
        }
        // Without a seek bar no further update is posted, which ends the loop.
        if (audio.seekBar == null) {
            return;
        }
        // Set the value of the seek bar.
        final int progress =
            audio.audioService.getPosition();
        // A position of -1 is shown as 0:00 and is not formatted.
        if (progress == -1) {
            audio.seekBar.setProgress(progress);
            audio.setCurrentTime("0:00");
        }
        else {
            audio.seekBar.setProgress(progress);
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
        // See whether we should continue updating the progress display.
        if (audio.audioService.isPlaying()) {
            // Reschedules itself every second only while playing. Once playback pauses or stops,
            // the loop ends until the runnable is posted again.
            audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
        }
    }
}
