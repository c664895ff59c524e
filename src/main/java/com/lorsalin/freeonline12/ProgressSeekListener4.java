/*
 * Seek bar listener: when the user drags the bar and the audio service is connected, it seeks
 * playback to the new position only if this playlist is the one playing, and in either case
 * updates the shown current time.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class ProgressSeekListener4 implements SeekBar.OnSeekBarChangeListener
{
	private final Audio71394 player;


	//
	// PUBLIC
	//

	public ProgressSeekListener4( Audio71394 player )
	{
		this.player = player;
	}


	//
	// IMPLEMENTS OnSeekBarChangeListener
	//

	public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
	{
		// Only when the user dragged the bar.
		if ( fromUser && player.audioService != null )
		{
			if ( player.isPlayingThisPlaylist() == true )
			{
				player.audioService.seekTo( progress );
			}

			player.setCurrentTime( TimeFormatter.format( progress ) );
		}
	}

	public void onStartTrackingTouch( SeekBar seekBar )
	{
		// DUMMY
	}

	public void onStopTrackingTouch( SeekBar seekBar )
	{
		// DUMMY
	}
}
