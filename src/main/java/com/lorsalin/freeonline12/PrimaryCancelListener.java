/*
 * When the progress dialog is cancelled, this stops Audio71420's running info lookup, drops its
 * pending track and removes dialog 3. With no task running, it does nothing.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class PrimaryCancelListener implements DialogInterface.OnCancelListener {
    PrimaryCancelListener(Audio71420 audio) { this.audio = audio; }
    
    public final void onCancel(DialogInterface dialog) {
        if (audio.infoTask != null) {
            // User dismissed the progress dialog
            // Cancel the 'get info' task
            audio.infoTask.cancel(true);
            audio.pendingTrack = null;
            audio.infoTask = null;
            audio.removeDialog(3);
        }
    }
    
    private final Audio71420 audio;
}
