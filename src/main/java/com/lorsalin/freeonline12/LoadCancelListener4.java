/*
 * On cancelling the dialog, stops a running track info lookup and drops its references.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class LoadCancelListener4 implements DialogInterface.OnCancelListener
{
	final Audio71402 activity;

	LoadCancelListener4( final Audio71402 activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel( final DialogInterface dialog )
	{
		// When no task is recorded, cancelling skips all cleanup, removeDialog included.
		if( activity.trackInfoTask != null )
		{
			activity.trackInfoTask.cancel( true );
			Audio71402.clearTrackInfoTask( activity );
			Audio71402.clearPendingTrackInfo( activity );

			activity.removeDialog( 3 );
		}
	}
}
