/*
 * When the dialog it is attached to is cancelled, this cancels any running track info task with
 * interruption, clears the activity's task and item references, and removes dialog 3.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener2 implements
		DialogInterface.OnCancelListener {
	final Audio71381 activity;

	CancelTaskOnCancelListener2(Audio71381 activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		// With no task pending, a cancel does nothing, and dialog 3 is not removed here.
		if (activity.trackInfoTask != null) {
			// Cancel the track info task
			activity.trackInfoTask.cancel(true);
			activity.trackInfoItem = null;
			activity.trackInfoTask = null;
			// Dismiss dialog
			activity.removeDialog(3);
		}
	}
}
