/*
 * Copies the service's playback position into the seek bar and the elapsed-time text. While the
 * service reports playing, it posts the activity's seekUpdater one second later, so the updates
 * stop once playback does. Without a service it does nothing.
 */
package com.lorsalin.freeonline12;

/**
 * <p>Runnable that periodically updates the seek bar progress
 * while audio is playing.</p>
 */
final class AudioProgressUpdater implements Runnable {

    final Audio71448 audioActivity;

    AudioProgressUpdater(Audio71448 audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public final void run() {
        if (audioActivity.audioService != null) {
            if (audioActivity.seekBar != null) {
                int position = audioActivity.audioService.getPosition();
                // A position of -1 is still passed to the seek bar unchanged, but the text shows
                // 0:00.
                if (position != -1) {
                    audioActivity.seekBar.setProgress(position);
                    audioActivity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    audioActivity.seekBar.setProgress(position);
                    audioActivity.setCurrentTime("0:00");
                }
                if (audioActivity.audioService.isPlaying()) {
                    audioActivity.seekBar.postDelayed(audioActivity.seekUpdater, 1000L);
                }
            } else {
                // Without a seek bar nothing is reposted; the playback UI is rebuilt instead.
                audioActivity.refreshPlaybackUi();
            }
        }
    }
}
