package com.lorsalin.freeonline12;

/**
 * This class runs on the main thread and refreshes the seekbar and the elapsed time text
 * of the Audio71442 class while the playback service is playing.
 */
final class ProgressUpdater2 implements Runnable
{

    final Audio71442 audio;

    ProgressUpdater2(Audio71442 audio)
    {
        this.audio = audio;
    }

    /**
     * Posts itself again after 1000 ms only while the service is playing, so a pause or stop ends
     * the loop with no explicit removal.
     */
    public void run()
    {
        if(audio.audioService != null) {
            if(audio.seekBar != null) {
                int i = audio.audioService.getPosition();
                if (i != -1) {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime(TimeFormatter.format(i));
                } else {
                    // The seek bar still receives -1, but the text is fixed to "0:00" rather than
                    // formatted.
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime("0:00");
                }
                 //Keep refreshing periodically while the playback service is playing.
                if(audio.audioService.isPlaying())
                {
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
                }
            } else {
                //This is when the seekBar variable is null.
                audio.updateSeekBar();
            }
        }
    }
}
