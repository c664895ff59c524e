package com.lorsalin.freeonline12;

import android.widget.SeekBar;

//
// Moves the playback position to the user chosen offset.
//
final class SeekBarProgressListener3 implements SeekBar.OnSeekBarChangeListener
{
	private final Audio71395 player;


	//
	// PUBLIC
	//

	public SeekBarProgressListener3( Audio71395 player )
	{
		super();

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
			//
			// Synchronize playback position with progress bar.
			//

			if ( player.isPlayingPlaylist() == true )
			{
				// Progress goes straight to seekTo, so bar values and service positions share
				// units. A source that can't seek only updates the label.
				player.audioService.seekTo( progress );
			}


			//
			// Update UI (using most recent value).
			//

			player.setCurrentTime( Audio71395.formatTime( progress ) );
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
