/*
 * Turns user drags on the seek bar into seeks on the audio service and keeps the shown time in
 * step. Progress changes made by code are ignored.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class SeekBarListener14 implements SeekBar.OnSeekBarChangeListener {
    final Audio71416 audio;

    SeekBarListener14(Audio71416 audio) {
        this.audio = audio;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress,
            final boolean fromUser) {
        // Seeking happens only while the playlist is playing. The time label follows the thumb
        // whenever the service exists.
        if(fromUser && audio.audioService != null) {
            if(audio.isPlaylistPlaying()) audio.audioService.seekTo(progress);
            audio.setCurrentTime(
                TimeFormatter.format(progress));
        }
    }

    /**
     * Touch start and stop need no action, because each progress change is already handled above.
     */
    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
