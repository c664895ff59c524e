/*
 * Dialog cancel hook that ties Audio71377's trackInfoDialogShown to the dialog: cancelling writes
 * false to that field, and nothing else changes.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Clears trackInfoDialogShown when the track info dialog is cancelled, e.g. with Back.
 */
final class CancelFlagListener71377 implements DialogInterface.OnCancelListener {
	final Audio71377 player;
	CancelFlagListener71377(final Audio71377 Audio71377) {
		player = Audio71377;
	}
	public final void onCancel(final DialogInterface dialog) {
		// Reset the flag.
		player.trackInfoDialogShown = false;
	}
};
