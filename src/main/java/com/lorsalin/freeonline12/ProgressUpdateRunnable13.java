/*
 * Copies the audio service's position to the seek bar and the current-time text. While the service
 * reports playing, it reposts audio.progressUpdater after 1000 ms.
 */
package com.lorsalin.freeonline12;

/**
 * Updates the progress bar while the audio is playing.
 *
 */
final class ProgressUpdateRunnable13 implements Runnable {
    final Audio71417 audio;

    ProgressUpdateRunnable13(Audio71417 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        if(audio.audioService != null) {
            if(audio.seekBar != null) {
                final int pos = audio.audioService.getPosition();
                // Position -1 is handled separately: the bar is still set to -1, but the text
                // shows 0:00 instead of a formatted negative time.
                if(pos != -1) {
                    audio.seekBar.setProgress(pos);
                    audio.setCurrentTime(TimeFormatter.format(pos));
                }
                else {
                    audio.seekBar.setProgress(pos);
                    audio.setCurrentTime("0:00");
                }

                // Once playback stops, nothing is reposted and the updates end.
                if(audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000);
            }
        }
    }
}
