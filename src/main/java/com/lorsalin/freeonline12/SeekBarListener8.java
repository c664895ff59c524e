/*
 * Turns user drags on the Audio71385 seek bar into seeks on the playback service and updates the
 * time label to match.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class SeekBarListener8 implements SeekBar.OnSeekBarChangeListener {
    final Audio71385 audio;

    SeekBarListener8(Audio71385 audio) {
        this.audio = audio;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls, such as the progress updater's, report fromUser as false
        // and are ignored, so ticks do not seek the service.
        if (fromUser && this.audio.audioService != null) {
            // Seeking happens only while the screen's playlist is playing; otherwise the label
            // still follows the thumb without moving playback.
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
