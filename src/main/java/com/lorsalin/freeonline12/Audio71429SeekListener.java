/*
 * Turns user drags on the seek bar into seeks on the audio service and updates the current-time
 * label.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class Audio71429SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio71429 audio;

    Audio71429SeekListener(Audio71429 audio) {
        this.audio = audio;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code, as in the progress task, arrives with fromUser false, so only a
        // real drag can seek.
        if (fromUser && this.audio.audioService != null) {
            // The seek is sent only when isPlaylistActive is true, but the label is updated either
            // way.
            if (this.audio.isPlaylistActive()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTime(Audio71429.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
