/*
 * A button click on its dialog clears showingTrackInfo on the Audio71383 screen;
 * PlaybackCancelListenerB clears the same flag on cancel.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DialogDismissListenerB implements DialogInterface.OnClickListener {
	
	final Audio71383 audio;
	
	DialogDismissListenerB(Audio71383 audio) {
		this.audio = audio;
	}

	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}

}
