/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog it is attached to is
 * clicked.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DismissOnClickListener2 implements
		DialogInterface.OnClickListener {
	final Audio71381 activity;

	DismissOnClickListener2(Audio71381 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
