/*
 * A button click on its dialog clears showingTrackInfo on the Audio71382 screen;
 * PlaybackCancelListener clears the same flag on cancel.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
	
	final Audio71382 audio;
	
	DialogDismissListener(Audio71382 audio) {
		this.audio = audio;
	}

	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}

}
