/*
 * Button hook for Audio71377's dialog. The which argument is ignored, and CancelFlagListener71377
 * clears the same field when the dialog is cancelled.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Clears trackInfoDialogShown when any button of the dialog is clicked.
 */
final class ClickFlagListener71377 implements DialogInterface.OnClickListener {
	final Audio71377 player;
	ClickFlagListener71377(final Audio71377 Audio71377) {
		player = Audio71377;
	}
	public final void onClick(final DialogInterface dialog, int which) {
		// Reset the flag.
		player.trackInfoDialogShown = false;
	}
};
