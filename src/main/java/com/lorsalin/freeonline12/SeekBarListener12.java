/*
 * Turns user drags of the seek bar into seeks on the playback service and updates the time label
 * to match.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class SeekBarListener12 implements SeekBar.OnSeekBarChangeListener
{
	final Audio71402 activity;

	SeekBarListener12( final Audio71402 activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged( final SeekBar seekBar, final int progress, final boolean fromUser )
	{
		// Progress set from code arrives with fromUser false and returns here, so periodic
		// progress updates never trigger a seek.
		if( !fromUser || activity.audioService == null ) return;
		
		// Outside playlist playback the label still follows the drag, but no seek is sent.
		if( activity.isPlayingPlaylist() )
		{
			activity.audioService.seekTo( progress );
		}
		
		final String strTime = Audio71402.formatTime( progress );
		Audio71402.setCurrentTime( activity, strTime );
	}
	
	@Override
	public final void onStartTrackingTouch( final SeekBar seekBar )
	{
	}
	
	@Override
	public final void onStopTrackingTouch( final SeekBar seekBar )
	{
	}
}
