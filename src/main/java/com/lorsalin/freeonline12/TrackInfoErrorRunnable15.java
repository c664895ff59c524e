/*
 * Removes dialog 3 and shows a long toast with the unable-to-get-track-info message on the
 * activity.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

final class TrackInfoErrorRunnable15 implements Runnable
{
	final Audio71402 activity;

	TrackInfoErrorRunnable15( final Audio71402 activity )
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog( 3 );
		Toast.makeText( activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}
}
