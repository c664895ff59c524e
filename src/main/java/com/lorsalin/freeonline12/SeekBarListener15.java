/*
 * Seeks Audio71420's playback service when the user drags the seek bar, and updates the time label
 * to the dragged position.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class SeekBarListener15 implements SeekBar.OnSeekBarChangeListener {
    SeekBarListener15(Audio71420 audio) {
        this.audio = audio;
    }
    
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }
    
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
    
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes arrive with fromUser false and are skipped. A seek happens
        // only while our playlist is the one playing, yet the label follows the drag either way.
        if (fromUser && audio.audioService != null) {
            // Seek to the new position
            if (audio.isPlayingOurPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            
            // Update the time display
            audio.setTimeCurrent(TimeFormatter.format(progress));
        }
    }
    
    private final Audio71420 audio;
}
