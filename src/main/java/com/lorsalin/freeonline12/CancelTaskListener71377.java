/*
 * Cancel hook for Audio71377's dialog 3 that ends a running track-info task and forgets the task
 * and the item it was for.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelTaskListener71377 implements DialogInterface.OnCancelListener {
	final Audio71377 player;
	CancelTaskListener71377(final Audio71377 Audio71377) {
		player = Audio71377;
	}
	@Override
	public final void onCancel(final DialogInterface dialog){
		// Cancel the task if it is running.
		if(player.trackInfoTask != null){
			// true lets AsyncTask interrupt the worker thread if it is running.
			player.trackInfoTask.cancel(true);
			player.trackInfoItem = null;
			player.trackInfoTask = null;
			// removeDialog also drops the managed dialog, so a later showDialog(3) builds it
			// afresh.
			player.removeDialog(3);
		}
	}
};
