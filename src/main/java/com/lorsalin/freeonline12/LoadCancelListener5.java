/*
 * When its dialog is cancelled, this cancels a running track-info task with interruption, clears
 * the task and pending item, and removes dialog 3. With no task it does nothing.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class LoadCancelListener5 implements DialogInterface.OnCancelListener {
	final Audio71427 activity;

	LoadCancelListener5(Audio71427 audio) {
		this.activity = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			this.activity.pendingTrackInfoItem = null;
			this.activity.trackInfoTask = null;
			activity.removeDialog(3);
		}
	}
}
