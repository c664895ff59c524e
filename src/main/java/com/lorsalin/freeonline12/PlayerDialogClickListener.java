/*
 * Clears showingTrackInfo when any button of the attached dialog is pressed, whatever the which
 * value.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class PlayerDialogClickListener implements DialogInterface.OnClickListener {

	PlayerDialogClickListener(Audio71444 activity) {
		this.activity = activity;
	}

	final Audio71444 activity;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
