package com.lorsalin.freeonline12;

import android.content.DialogInterface;

//
// Stops background download of track information.
//
final class CancelTaskListener6 implements DialogInterface.OnCancelListener
{
	private final Audio71395 player;


	//
	// PUBLIC
	//

	public CancelTaskListener6( Audio71395 player )
	{
		super();

		this.player = player;
	}


	//
	// IMPLEMENTS OnCancelListener
	//

	public void onCancel( DialogInterface dialog )
	{
		// With loadTask null, cancelling changes nothing and dialog 3 is left as it is.
		if ( player.loadTask != null )
		{
			// Passing true lets AsyncTask interrupt the loading thread.
			player.loadTask.cancel( true );


			//
			// Since the task results are no longer wanted.
			//

			Audio71395.clearTrackInfoItem(player);

			Audio71395.clearCurrentTask(player);

			player.removeDialog( 3 );
		}
	}
}
