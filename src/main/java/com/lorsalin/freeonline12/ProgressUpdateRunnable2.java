/*
 * Sets the seek bar and the time text from the service position, then posts player.seekBarRunnable
 * one second later while the service is playing. Without a seek bar it calls updateSeekBar instead
 * and posts nothing.
 */
package com.lorsalin.freeonline12;

final class ProgressUpdateRunnable2 implements Runnable {
    final Audio71439 player;

    ProgressUpdateRunnable2(Audio71439 player) {
        this.player = player;
    }

    public final void run() {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int i = player.audioService.getPosition();
                // A position of -1 shows the time as 0:00.
                if (i != -1) {
                	player.seekBar.setProgress(i);
                	player.setCurrentTime(TimeFormatter.format(i));
                } else {
                	player.seekBar.setProgress(i);
                	player.setCurrentTime("0:00");
                }
                if (player.audioService.isPlaying()) {
                    player.seekBar.postDelayed(this.player.seekBarRunnable, 1000L);
                }
            } else {
               	player.updateSeekBar();
            }
        }
    }
}
