/*
 * Copies the playback position to the seek bar and time label, then reposts the activity's
 * progress runnable one second later while playing.
 */
package com.lorsalin.freeonline12;

final class ProgressUpdater10 implements Runnable
{
	final Audio71402 activity;

	ProgressUpdater10( final Audio71402 activity )
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if( activity.audioService == null ) return;
		if( activity.seekBar != null )
		{
			final int time = activity.audioService.getPosition();
			
			
			// A position of -1 is still written to the bar, but the label shows 0:00 instead of a
			// formatted time.
			if( time != -1 )
			{
				activity.seekBar.setProgress( time );
				final String strTime = Audio71402.formatTime( time );
				Audio71402.setCurrentTime( activity, strTime );
			}
			else
			{
				activity.seekBar.setProgress( time );
				Audio71402.setCurrentTime( activity, "0:00" );
			}
			
			if( activity.audioService.isPlaying() ) activity.seekBar.postDelayed( activity.progressRunnable, 1000 );
		}
		else
		{
		}
	}
}
