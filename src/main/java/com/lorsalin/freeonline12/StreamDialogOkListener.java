package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * {@link DialogInterface.OnClickListener} that clears the flag of the shown track
 * information dialog when its button is clicked.
 * @see Audio71391
 */
final class StreamDialogOkListener implements DialogInterface.OnClickListener {
	StreamDialogOkListener(Audio71391 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is ignored, so every button of the dialog clears the flag alike.
        audio.showingTrackInfo = false;
    }

    final Audio71391 audio;
}
