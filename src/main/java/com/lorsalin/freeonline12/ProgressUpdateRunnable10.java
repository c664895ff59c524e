/*
 * Refreshes the seek bar and the current time text from the audio service's position, and reposts
 * player.seekUpdater on the seek bar one second later while playback is running.
 */
package com.lorsalin.freeonline12;

final class ProgressUpdateRunnable10 implements Runnable
{
	private final Audio71395 player;


	//
	// PUBLIC
	//

	public ProgressUpdateRunnable10( Audio71395 player )
	{
		this.player = player;
	}


	//
	// IMPLEMENTS Runnable
	//

	public void run()
	{
		if ( player.audioService != null )
		{
			if ( player.seekBar != null )
			{
				int position = player.audioService.getPosition();
				// A position of -1 means none is known; the bar is still set to it and the time
				// shows 0:00.
				if ( position != -1 )
				{
					player.seekBar.setProgress( position );

					player.setCurrentTime( Audio71395.formatTime( position ) );
				}
				else
				{
					// No position available.
					player.seekBar.setProgress( position );
					player.setCurrentTime( "0:00" );
				}


				// Repeat every second while playing.
				if ( player.audioService.isPlaying() == true )
				{
					long ticksDelay = 1000L;

					player.seekBar.postDelayed( player.seekUpdater, ticksDelay );
				}
			}
		}
	}
}
