package com.lorsalin.freeonline12;

final class ProgressRunnable2 implements Runnable {
	final Audio71376 player;
	ProgressRunnable2(final Audio71376 player){
		this.player = player;
	}

	/**
	 * Does nothing until the audio service is set.
	 */
	public final void run(){
		if(player.audioService != null){
			if(player.seekBar != null){
				int progress = player.audioService.getPosition();
				// A position of -1 shows the elapsed time as "0:00".
				if(progress != -1){
					player.seekBar.setProgress(progress);
					/* Update the text view that displays the elapsed duration 
					 * for the player. */
					player.setCurrentTime(
							TimeFormatter.format(progress));
				} else {
					player.seekBar.setProgress(progress);
					// Clear the text view displaying the elapsed duration.
					player.setCurrentTime("0:00");
				}
				/* Update every second as long as the audio is playing. */
				if(player.audioService.isPlaying()){
					player.seekBar.postDelayed(player.progressUpdater,
							1000L);
				}
			}
		}
	}
}
