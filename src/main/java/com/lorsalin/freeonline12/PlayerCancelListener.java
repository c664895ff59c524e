/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class PlayerCancelListener implements DialogInterface.OnCancelListener {
	final Audio71427 activity;

	PlayerCancelListener(Audio71427 audio) {
		this.activity = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
