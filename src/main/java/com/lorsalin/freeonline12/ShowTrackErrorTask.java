/*
 * Removes dialog 3 and shows a long toast saying that track info could not be fetched.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

final class ShowTrackErrorTask implements Runnable {
	final Audio71427 activity;

	ShowTrackErrorTask(Audio71427 audio) {
		this.activity = audio;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}
