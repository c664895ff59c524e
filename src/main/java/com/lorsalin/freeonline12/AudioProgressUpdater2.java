/*
 * Runnable that reads the playback position from the screen's bound AudioService and shows it on
 * the screen's seek bar and time label. While playback runs, it reposts itself through the seek
 * bar every second. It uses the audioService, seekBar and progressUpdater fields of Audio71390, so
 * the screen must set these before posting it.
 */
package com.lorsalin.freeonline12;

/**
 * AudioProgressUpdater2 <code>Runnable</code> class used by {@link Audio71390} to update the
 * seek bar and the current time. While the {@link AudioService} is playing, the update
 * is rescheduled for <code>1</code> second (<code>1,000 ms</code>) in the future.
 * 
 * @see Audio71390
 */
final class AudioProgressUpdater2 implements Runnable {
    AudioProgressUpdater2(Audio71390 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Does nothing until a service is set; the updater is then not reposted, so the loop
        // stops.
        if (audio.audioService != null) {
            // Without a seek bar nothing is updated and the updater is not reposted, so the loop
            // ends here too.
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // -1 marks no known position: the label shows 0:00 instead of a formatted -1,
                // though the seek bar still receives -1.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }

                // Reposting only while playing ends the loop on pause or stop; it must be posted
                // again from outside to restart.
                if (audio.audioService.isPlaying()) {
                    // Re-enable the timer to call again after 1 second
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000);
                }
            }
        }
    }
    /**
     * The screen whose fields are read on each run.
     */
    final Audio71390 audio;
}
