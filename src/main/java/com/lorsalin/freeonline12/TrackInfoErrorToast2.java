/*
 * Closes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

final class TrackInfoErrorToast2 implements Runnable {

	TrackInfoErrorToast2(Audio71444 activity) {
		this.activity = activity;
	}

	final Audio71444 activity;

	@Override
	public final void run() {
		activity.removeDialog(3);
		// Closes dialog 3 first.
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
