/*
 * Handles user drags on the seek bar. Programmatic changes and a missing service are ignored, and
 * touch start and stop do nothing.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class SeekBarListener23 implements SeekBar.OnSeekBarChangeListener {
    final Audio71423 audio;

    SeekBarListener23(Audio71423 activity) {
        this.audio = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            // Seeks only when the activity's playlist is the playing one. The time label follows
            // the drag either way.
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
