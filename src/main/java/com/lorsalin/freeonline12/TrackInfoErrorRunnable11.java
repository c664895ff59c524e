/*
 * On run, removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using
 * the player as context.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

final class TrackInfoErrorRunnable11 implements Runnable
{
	private final Audio71395 player;


	//
	// PUBLIC
	//

	public TrackInfoErrorRunnable11( Audio71395 player )
	{
		this.player = player;
	}


	//
	// IMPLEMENTS Runnable
	//

	public void run()
	{
		player.removeDialog( 3 );

		Toast.makeText( player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}
}
