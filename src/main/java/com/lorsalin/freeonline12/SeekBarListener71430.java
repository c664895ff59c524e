/*
 * Listener for Audio71430's seek bar. Progress set by code comes with fromUser false and is
 * ignored, as is any drag while audioService is null.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

/**
 * A drag of the seek bar seeks the service while it plays this playlist; the current time follows
 * the drag either way.
 */
final class SeekBarListener71430 implements SeekBar.OnSeekBarChangeListener
{
    final Audio71430 audio;
    SeekBarListener71430(Audio71430 a) { this.audio = a; }
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser && (this.audio.audioService != null))
        {
            if (this.audio.isPlayingCurrentPlaylist())
            {
                // Called once per progress step, so a drag seeks repeatedly.
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }
    /**
     * Touch start and stop need no handling.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
