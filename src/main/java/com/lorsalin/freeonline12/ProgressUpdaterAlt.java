package com.lorsalin.freeonline12;

/** Runnable class for updating seek bar using Handler. */
final class ProgressUpdaterAlt implements Runnable
{
    /** Activity containing seek bar. */
    final Audio71444 activity;

    /** Constructor. */
    ProgressUpdaterAlt(Audio71444 main)
    {
        // Save activity for later use
        activity = main;
    }

    /** Method that is called back to update seek bar to reflect audio service progress. */
    public final void run()
    {
        // Get progress and update seek bar if we have a reference to one
        if (activity.audioService != null)
        {
            if (activity.seekBar != null)
            {
                int localPosition = activity.audioService.getPosition();
                // -1 shows "0:00"; any other position is formatted by TimeFormatter.
                if (localPosition != -1)
                {
                    activity.seekBar.setProgress(localPosition);
                    activity.setCurrentTime(TimeFormatter.format(
                        localPosition));
                }
                else
                {
                    // The raw -1 is still handed to setProgress.
                    activity.seekBar.setProgress(localPosition);
                    activity.setCurrentTime("0:00");
                }
                // If playing schedule future self callback to update progress again
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.positionRunnable, 1000);
            }
            else
                activity.updateSeekBar();
        }
    }
}
