/*
 * Runnable that mirrors the playback service's position on Audio71430's seek bar and time label,
 * reading audioService, seekBar and progressUpdater from that activity. Each run reads the
 * position once and writes both the bar and the label. While the service plays, it posts the
 * activity's progressUpdater onto the seek bar 1000 ms later, so the loop lasts only as long as
 * playback does.
 */
package com.lorsalin.freeonline12;

final class ProgressUpdater71430 implements Runnable
{
    final Audio71430 audio;

    ProgressUpdater71430(Audio71430 a) { this.audio = a; }

    @Override
    public final void run()
    {
        // Without a bound service nothing is updated and no repost is made, so the loop stops
        // here.
        if (this.audio.audioService != null)
        {
            if (this.audio.seekBar != null)
            {
                // -1 means the service has no position. The seek bar still gets -1, and the time
                // reads "0:00".
                int currentPosition = this.audio.audioService.getPosition();

                if (currentPosition != -1)
                {
                    this.audio.seekBar.setProgress(currentPosition);
                    this.audio.setCurrentTime(TimeFormatter.format(currentPosition));
                }
                else
                {
                    this.audio.seekBar.setProgress(currentPosition);
                    this.audio.setCurrentTime("0:00");
                }

                // Rescheduling stops once playback stops, and something else must post the updater
                // again.
                if (this.audio.audioService.isPlaying())
                {
                    // Keep updating every second while playing.
                    this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000);
                }
            }
            else
            {
                // With no seek bar, the full playback state is refreshed instead.
                this.audio.updateSeekBar();
            }
        }
    }
}
