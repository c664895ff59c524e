/*
 * When the loading dialog is cancelled, this cancels the pending track-info task, allowing
 * interruption. It then drops the task and the item it was loading and removes the dialog. With no
 * task pending, it does nothing.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelLoadTaskListenerLegacy implements DialogInterface.OnCancelListener {

	CancelLoadTaskListenerLegacy(Audio71445 activity) {
		this.activity = activity;
	}

	final Audio71445 activity;

	@Override
	public final void onCancel(DialogInterface dialog) {
		if(activity.pendingLoadTask != null) {
			activity.pendingLoadTask.cancel(true);
			// With the field cleared, a repeated cancel skips this block.
			activity.pendingLoadTask = null;
			activity.trackInfoItem = null;
			this.activity.removeDialog(Audio71445.LOADING_TRACK_INFO_DIALOG);
		}

	}
}
