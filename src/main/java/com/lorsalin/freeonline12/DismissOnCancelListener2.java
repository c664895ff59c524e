/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DismissOnCancelListener2 implements
		DialogInterface.OnCancelListener {
	final Audio71381 activity;

	DismissOnCancelListener2(Audio71381 activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
