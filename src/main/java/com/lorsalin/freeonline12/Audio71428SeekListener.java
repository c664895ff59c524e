/*
 * Turns user drags on the seek bar into seeks on the audio service and updates the current-time
 * label.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class Audio71428SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio71428 audio;

    Audio71428SeekListener(Audio71428 audio) {
        this.audio = audio;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false, so only a real drag can seek.
        // Nothing happens while no service is bound.
        if (fromUser && this.audio.audioService != null) {
            // The seek is sent only when isPlayingPlaylist is true, but the label is updated
            // either way.
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
