/*
 * Cancelling its dialog, for example with the back key, clears showingTrackInfo on the Audio71382
 * screen, as DialogDismissListener does for button clicks.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class PlaybackCancelListener implements DialogInterface.OnCancelListener {
	
	final Audio71382 audio;
	
	PlaybackCancelListener(Audio71382 audio) {
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}

}
