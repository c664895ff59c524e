/*
 * Clears the activity's showingTrackInfo flag whenever any button of its dialog is clicked,
 * whichever button it was.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class PlayerClickListener implements DialogInterface.OnClickListener {
	final Audio71427 activity;

	PlayerClickListener(Audio71427 audio) {
		this.activity = audio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
