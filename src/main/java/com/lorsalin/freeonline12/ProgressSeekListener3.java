package com.lorsalin.freeonline12;

import android.widget.SeekBar;

/**
 * SeekBar listener that seeks the service when the user drags
 * the progress indicator and updates the elapsed time display.
 */
final class ProgressSeekListener3 implements SeekBar.OnSeekBarChangeListener {
    ProgressSeekListener3(Audio71386 audio) {
        this.audio = audio;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Not used; seeking is handled in onProgressChanged
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Not used; seeking is handled in onProgressChanged
    }

    /**
     * Programmatic setProgress calls arrive with fromUser false and are ignored, so the progress
     * updater never triggers a seek.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seek the service and update elapsed time when user drags
        if (fromUser && audio.audioService != null) {
            // The label follows the drag even when no playlist is playing; the service seeks only
            // while one is.
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            String time = TimeFormatter.format(progress);
            audio.setElapsedTime(time);
        }
    }

    /** The enclosing activity instance. */
    private final Audio71386 audio;
}
