package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Click listener for track info dialog.
 * 
 */
final class Audio71414ClickListener implements DialogInterface.OnClickListener {
	/**
	 * Reference to parent activity.
	 */
	final Audio71414 audio;

	/**
	 * Create a new click listener.
	 */
	Audio71414ClickListener(Audio71414 audio) {
		this.audio = audio;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.DialogInterface.OnClickListener#onClick(android.content
	 * .DialogInterface, int)
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// which is ignored, so every button clears the flag the same way as cancelling does.
		audio.showingTrackInfo = false;
	}

}
