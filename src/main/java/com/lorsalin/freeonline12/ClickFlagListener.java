/*
 * A dialog click listener that clears the player's trackInfoDialogShown flag on any button click,
 * whatever the value of which.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class ClickFlagListener implements DialogInterface.OnClickListener {
	final Audio71376 player;
	ClickFlagListener(final Audio71376 Audio71376) {
		player = Audio71376;
	}
	public final void onClick(final DialogInterface dialog, int which) {
		// Reset the flag.
		player.trackInfoDialogShown = false;
	}
};
