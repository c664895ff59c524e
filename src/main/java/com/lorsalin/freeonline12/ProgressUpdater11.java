package com.lorsalin.freeonline12;

final class ProgressUpdater11 implements Runnable {
    ProgressUpdater11(Audio71421 audio) {
        this.audio = audio;
    }
    
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                // Update the seek bar
                int pos = audio.audioService.getPosition();
                // -1 means no position is available; the caption then resets to 0:00.
                if (pos != -1) {
                    // Update the seek bar
                    audio.seekBar.setProgress(pos);
                    
                    // Update the time display
                    audio.setTimeCurrent(TimeFormatter.format(pos));
                }
                else {              
                    // Reset the time display
                    audio.seekBar.setProgress(pos);
                    audio.setTimeCurrent("0:00");
                }
                
                // Update again after one second while playing
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.positionRunnable, 1000);
                }
            }
        }
    }
    
    private final Audio71421 audio;
}
