/*
 * Error path of the track info fetch. It removes dialog 3 and shows a long toast saying that track
 * info could not be loaded, leaving the activity's task fields unchanged.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

final class TrackInfoErrorRunnable6 implements Runnable {
	final Audio71381 activity;

	TrackInfoErrorRunnable6(Audio71381 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity,
				R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
