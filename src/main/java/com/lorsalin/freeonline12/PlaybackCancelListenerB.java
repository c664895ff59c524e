/*
 * Cancelling its dialog, for example with the back key, clears showingTrackInfo on the Audio71383
 * screen, as DialogDismissListenerB does for button clicks.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class PlaybackCancelListenerB implements DialogInterface.OnCancelListener {
	
	final Audio71383 audio;
	
	PlaybackCancelListenerB(Audio71383 audio) {
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}

}
