/*
 * One tick of a refresh that reposts itself on the seek bar through the activity's seekBarUpdater
 * field. No service, or a service that is not playing, ends the chain until the refresh is posted
 * again.
 */
package com.lorsalin.freeonline12;

/**
 * Moves the seek bar and the current time to the service's position, and runs again a second
 * later while the service plays. Without a seek bar the controls are refreshed instead.
 */
final class SeekBarUpdater71436 implements Runnable
{
    final Audio71436 audio;
    SeekBarUpdater71436(Audio71436 a) { this.audio = a; }
    @Override
    public final void run()
    {
        if (this.audio.audioService != null)
        {
            if (this.audio.seekBar != null)
            {
                int position = this.audio.audioService.getPosition();
                // The raw position, -1 included, goes to the bar; only the label falls back to
                // 0:00.
                this.audio.seekBar.setProgress(position);
                this.audio.setCurrentTimeText((position != -1) ? TimeFormatter.format(position) : "0:00");
                if (this.audio.audioService.isPlaying())
                {
                    this.audio.seekBar.postDelayed(this.audio.seekBarUpdater, 1000);
                }
            }
            else
            {
                this.audio.refreshSeekBar();
            }
        }
    }
}
