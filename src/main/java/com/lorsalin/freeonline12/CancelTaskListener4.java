/*
 * On dialog cancel, stops any running track info task, clears the pending item and the task
 * reference, and removes dialog 3.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelTaskListener4 implements DialogInterface.OnCancelListener {
	final Audio71376 player;
	CancelTaskListener4(final Audio71376 Audio71376) {
		player = Audio71376;
	}
	@Override
	public final void onCancel(final DialogInterface dialog){
		// Cancel the task if it is running.
		if(player.trackInfoTask != null){
			// Passing true allows the task's running thread to be interrupted.
			player.trackInfoTask.cancel(true);
			player.trackInfoItem = null;
			player.trackInfoTask = null;
			player.removeDialog(3);
		}
	}
};
