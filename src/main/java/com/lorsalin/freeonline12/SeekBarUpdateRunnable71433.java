/*
 * One tick of a refresh that reposts itself on the seek bar through the activity's seekBarUpdater
 * field. A tick that finds no service, or a service that is not playing, ends the chain until
 * something posts it again.
 */
package com.lorsalin.freeonline12;

/**
 * Moves the seek bar and the current time to the service's position, and runs again a second
 * later while the service plays. Without a seek bar the controls are refreshed instead.
 */
final class SeekBarUpdateRunnable71433 implements Runnable
{
    final Audio71433 audio;
    SeekBarUpdateRunnable71433(Audio71433 a) { this.audio = a; }
    @Override
    public final void run()
    {
        if (this.audio.audioService != null)
        {
            if (this.audio.seekBar != null)
            {
                int position = this.audio.audioService.getPosition();
                this.audio.seekBar.setProgress(position);
                // The bar gets the raw position even when it is -1; only the label switches to
                // 0:00.
                this.audio.setTimeCurrent((position != -1) ? TimeFormatter.format(position) : "0:00");
                if (this.audio.audioService.isPlaying())
                {
                    this.audio.seekBar.postDelayed(this.audio.seekBarUpdater, 1000);
                }
            }
            else
            {
                this.audio.updateSeekBar();
            }
        }
    }
}
