package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * {@link DialogInterface.OnCancelListener} that clears the flag of the shown track
 * information dialog when it is cancelled.
 */
final class DialogCancelFlagListener implements DialogInterface.OnCancelListener {
    DialogCancelFlagListener(Audio71390 audio) {
    	super();
    	this.audio = audio;
    }
    
	@Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling, not only the button, must clear the flag, or it would stay set after the
        // dialog is gone.
        audio.showingTrackInfo = false;
    }

    final Audio71390 audio;
}
