/*
 * A dialog cancel listener that clears the player's trackInfoDialogShown flag whenever the dialog
 * is cancelled.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelFlagListener2 implements DialogInterface.OnCancelListener {
	final Audio71376 player;
	CancelFlagListener2(final Audio71376 Audio71376) {
		player = Audio71376;
	}
	public final void onCancel(final DialogInterface dialog) {
		// Reset the flag.
		player.trackInfoDialogShown = false;
	}
};
