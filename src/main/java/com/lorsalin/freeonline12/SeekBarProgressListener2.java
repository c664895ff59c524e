package com.lorsalin.freeonline12;

import android.widget.SeekBar;

/** Class to respond to seek bar track dragging. */
final class SeekBarProgressListener2 implements SeekBar.OnSeekBarChangeListener
{
    /** Activity supplying seek bar. */
    final Audio71443 activity;

    /** Constructor. */
    SeekBarProgressListener2(Audio71443 main)
    {
        activity = main;
    }

    /** Method that is called back when progress has changed. */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // User may have dragged track. Tell the audio service about the seek request and
        // update the track time.
        if ((fromUser) && (activity.audioService != null))
        {
            // Only seek while playing a playlist
            if (activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            // The time label follows the drag even when no playlist is playing and no seek is
            // sent.
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    /** Does nothing. */
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    /** Does nothing. */
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }

}
