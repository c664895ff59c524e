/*
 * Clears the activity's showingTrackInfo flag when any button of its dialog is clicked; which
 * button is ignored.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DialogDismissListener2 implements DialogInterface.OnClickListener
{
	final Audio71402 activity;

	DialogDismissListener2( final Audio71402 activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onClick( final DialogInterface dialog, final int which )
	{
		activity.showingTrackInfo = false;
	}
}
