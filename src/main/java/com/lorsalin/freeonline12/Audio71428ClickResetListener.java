/*
 * Clears the activity's showingTrackInfo flag when any dialog button is clicked. The button index
 * is ignored.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class Audio71428ClickResetListener implements DialogInterface.OnClickListener {
    final Audio71428 audio;

    Audio71428ClickResetListener(Audio71428 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
