package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Cancel listener for track info dialog.
 * 
 */
final class Audio71403CancelListener implements DialogInterface.OnCancelListener {
	/**
	 * Reference to parent activity.
	 */
	final Audio71403 audio;

	/**
	 * Create a new cancel listener.
	 */
	Audio71403CancelListener(Audio71403 audio) {
		this.audio = audio;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.DialogInterface.OnCancelListener#onCancel(android.content
	 * .DialogInterface)
	 */
	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Cancelling the dialog clears the flag, just as a button click does, so both ways out
		// leave showingTrackInfo false.
		audio.showingTrackInfo = false;
	}

}
