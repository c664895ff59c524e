/*
 * Seeks Audio71421's playback service to the position the user drags the seek bar to, and keeps
 * the time label in step with the thumb.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class SecondarySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    SecondarySeekBarListener(Audio71421 audio) {
        this.audio = audio;
    }
    
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }
    
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
    
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by code, such as setProgress from ProgressUpdater11, arrive with fromUser
        // false and are ignored, so they never cause a seek. Without active playback the label
        // still follows the thumb, but no seek is made.
        if (fromUser && audio.audioService != null) {
            // Seek to the new position
            if (audio.isPlaybackActive()) {
                audio.audioService.seekTo(progress);
            }
            
            // Update the time display
            audio.setTimeCurrent(TimeFormatter.format(progress));
        }
    }
    
    private final Audio71421 audio;
}
