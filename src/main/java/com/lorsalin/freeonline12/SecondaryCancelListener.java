/*
 * When the progress dialog is cancelled, this cancels Audio71421's running track-info task, drops
 * the pending item and removes dialog 3. If no task is running, nothing happens.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class SecondaryCancelListener implements DialogInterface.OnCancelListener {
    SecondaryCancelListener(Audio71421 audio) { this.audio = audio; }
    
    public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            // User dismissed the progress dialog
            // Cancel the 'get info' task
            audio.trackInfoTask.cancel(true);
            // The result handlers also clear this field, so it is null after either outcome.
            audio.pendingItem = null;
            audio.trackInfoTask = null;
            audio.removeDialog(3);
        }
    }
    
    private final Audio71421 audio;
}
