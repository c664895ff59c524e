/*
 * Listener that lets dragging Audio71377's seek bar move playback and the elapsed-time text. Both
 * touch callbacks are empty because onProgressChanged handles each step.
 */
package com.lorsalin.freeonline12;

import android.widget.SeekBar;

final class SeekBarListener71377 implements SeekBar.OnSeekBarChangeListener
{
	/**
	 * Activity whose service and time text the listener drives.
	 */
	final Audio71377 player;
	
	SeekBarListener71377(final Audio71377 player){
		this.player = player;
	}
	
    /**
     * Reacts only to user drags. setProgress calls from the progress updater arrive with fromUser
     * false, so they never trigger a seek.
     */
    @Override
    public final void onProgressChanged(final SeekBar seekBar,
    		final int progress, 
    		final boolean fromUser){
    	if(fromUser){
    		// With no service bound, the drag changes only the bar itself.
    		if(player.audioService != null){
    			// The elapsed text below still follows the thumb when seeking is not allowed, even
    			// though playback does not move.
    			if(player.isPlayingThisPlaylist()){
    				// Fires on every progress step, so a drag issues one seek per step.
    				player.audioService.seekTo(progress);
    			}
				/* Update the text view that displays the elapsed duration 
				 * for the player. */
				player.setCurrentTime(
						TimeFormatter.format(progress));
    		}
    	}
    }

    /*  Required method.
     */
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar){
    }

    /*  Required method.
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar){
    }
};
