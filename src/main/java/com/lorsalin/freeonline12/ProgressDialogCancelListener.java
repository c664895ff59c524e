/*
 * Clears showingTrackInfo when its dialog is cancelled, the cancel-side match of the click handler
 * in DialogDismissListener2.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class ProgressDialogCancelListener implements DialogInterface.OnCancelListener
{
	final Audio71402 activity;

	ProgressDialogCancelListener( final Audio71402 activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel( final DialogInterface dialog )
	{
		activity.showingTrackInfo = false;
	}
}
