/*
 * Copies the player's position into the seek bar and the time label and, while playing, schedules
 * the activity's updater again one second later.
 */
package com.lorsalin.freeonline12;

final class ProgressUpdateRunnable11
implements Runnable
{
    private final Audio71400 activity;

    ProgressUpdateRunnable11(Audio71400 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // With no service or no seek bar nothing is drawn and nothing is reposted, so the update
        // chain stops here as well.
        if (this.activity.audioService != null)
        {
            if (this.activity.seekBar != null)
            {
                int pos = this.activity.audioService.getPosition();
                // A position of -1 shows 0:00 on the label, while the bar is still passed -1
                // through setProgress.
                if (pos != -1)
                {
                    this.activity.seekBar.setProgress(pos);
                    this.activity.setTimeCurrent(TimeFormatter.format(pos));
                }
                else
                {
                    this.activity.seekBar.setProgress(pos);
                    this.activity.setTimeCurrent("0:00");
                }
                
                // Reposts seekBarUpdaterRunnable every 1000 ms only while playing. After a pause or
                // stop the updates end until something posts it again.
                if (this.activity.audioService.isPlaying())
                {
                    this.activity.seekBar.postDelayed(
                            this.activity.seekBarUpdaterRunnable, 1000L);
                }
            }
            else
            {
            }
        }
    }
}
