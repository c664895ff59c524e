/*
 * Seeks the player when the user drags the seek bar, but only if this activity's playlist is the
 * one playing; the time label follows the drag either way.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class ProgressSeekListener71401 implements SeekBar.OnSeekBarChangeListener
{

    private final Audio71401 activity;

    ProgressSeekListener71401(final Audio71401 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar,
                                        int progress,
                                        boolean userChange)
    {
        // Calls to setProgress from code arrive with userChange false, so the updates from
        // ProgressUpdateRunnable71401 never loop back into a seek.
        if (userChange)
        {
            // Without a player service the drag changes nothing, not even the label.
            if (activity.audioService != null)
            {
                // Only change player position if this activity's playlist
                // is the one being played.
                if (activity.isPlayingPlaylist())
                {
                    activity.audioService.seekTo(progress);
                }

                activity.setCurrentTimeText(TimeFormatter.format(progress));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
        // Do nothing.
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
        // Do nothing.
    }

}
