/*
 * When its dialog is cancelled, stops any running track-info task on the Audio71382 screen, clears
 * the task and the item through static helpers, and removes dialog 3; with no task it does
 * nothing.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelLoadTaskListener2 implements DialogInterface.OnCancelListener {
	
	final Audio71382 audio;
	
	CancelLoadTaskListener2(Audio71382 audio) {
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		if (audio.trackInfoTask != null) {
			// The task is cancelled before its reference is cleared, since the reference is needed
			// to reach it.
			audio.trackInfoTask.cancel(true);
			Audio71382.clearTrackInfoItem(audio);
			Audio71382.clearTrackInfoTask(audio);
			audio.removeDialog(3);
		}
	}

}
