/*
 * Clears the activity's showingTrackInfo flag when any dialog button is clicked. The button index
 * is ignored.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class Audio71429ClickResetListener implements DialogInterface.OnClickListener {
    final Audio71429 audio;

    Audio71429ClickResetListener(Audio71429 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
