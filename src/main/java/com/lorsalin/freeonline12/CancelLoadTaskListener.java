/*
 * When the dialog is cancelled, this stops any running track-info loader, allowing interruption.
 * It then clears the loader and its item and removes dialog 3. With no loader, it does nothing.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelLoadTaskListener implements DialogInterface.OnCancelListener {

	CancelLoadTaskListener(Audio71444 activity) {
		this.activity = activity;
	}

	final Audio71444 activity;

	@Override
	public final void onCancel(DialogInterface dialog) {
		if(activity.trackInfoLoader != null) {
			activity.trackInfoLoader.cancel(true);
			activity.clearTrackInfoLoader();
			activity.clearTrackInfoItem();
			this.activity.removeDialog(3);
		}

	}
}
