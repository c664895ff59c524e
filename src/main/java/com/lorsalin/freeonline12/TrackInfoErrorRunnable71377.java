/*
 * Failure path for Audio71377's track info lookup. It closes the loading dialog and shows a toast,
 * without opening dialog 2 or clearing the task reference.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

final class TrackInfoErrorRunnable71377 implements Runnable {
	final Audio71377 player;
	TrackInfoErrorRunnable71377(final Audio71377 player){
		this.player = player;
	}

	/**
	 * Removes the loading dialog, shows a long toast, and leaves the track info fields unchanged.
	 */
	public final void run(){
		// Remove the dialog displayed while getting online track information.
		player.removeDialog(3);
		// Inform the user that track information could not be retrieved.
		Toast.makeText(player, 
				R.string.unable_to_get_track_info, 
				Toast.LENGTH_LONG).show();
	}
}
