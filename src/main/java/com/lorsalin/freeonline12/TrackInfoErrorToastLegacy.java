/*
 * Removes the track-info loading dialog and shows a long toast saying the track info could not be
 * obtained. The pending task and item fields are left as they are.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

final class TrackInfoErrorToastLegacy implements Runnable {

	TrackInfoErrorToastLegacy(Audio71445 activity) {
		this.activity = activity;
	}

	final Audio71445 activity;

	@Override
	public final void run() {
		this.activity.removeDialog(Audio71445.LOADING_TRACK_INFO_DIALOG);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
