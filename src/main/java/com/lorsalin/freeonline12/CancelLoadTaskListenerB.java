/*
 * When its dialog is cancelled, stops any running track-info task on the Audio71383 screen, nulls
 * the task and item fields, and removes dialog 3; with no task it does nothing.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelLoadTaskListenerB implements DialogInterface.OnCancelListener {
	
	final Audio71383 audio;
	
	CancelLoadTaskListenerB(Audio71383 audio) {
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			audio.trackInfoItem = null;
			audio.trackInfoTask = null;
			audio.removeDialog(3);
		}
	}

}
