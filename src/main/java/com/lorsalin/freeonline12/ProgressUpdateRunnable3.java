/*
 * Moves the Audio71446 seek bar and current-time label to the playback position. It posts
 * activity.seekUpdater again after 1000 ms only while the service is playing, so the updates stop
 * once playback does.
 */
package com.lorsalin.freeonline12;

final class ProgressUpdateRunnable3 implements Runnable {

    final Audio71446 activity;

    ProgressUpdateRunnable3(Audio71446 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if (activity.audioService != null)
        {
            if (activity.seekBar != null)
            {
                int i = activity.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the label shows 0:00.
                if (i != -1)
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime(TimeFormatter.format(i));
                } else
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
            } else
            {
                activity.updateSeekBar();
            }
        }
    }
}
