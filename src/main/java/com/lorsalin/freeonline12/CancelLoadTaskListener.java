package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelLoadTaskListener implements DialogInterface.OnCancelListener {

	CancelLoadTaskListener(Audio71444 activity) {
		this.activity = activity;
	}

	final Audio71444 activity;

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Does nothing when no load is pending. cancel(true) allows the running task to be
		// interrupted before the cleanup runs.
		if(activity.pendingLoadTask != null) {
			activity.pendingLoadTask.cancel(true);
			Audio71444.access$5100(activity);
			Audio71444.access$4400(activity);
			this.activity.removeDialog(3);
		}

	}
}
