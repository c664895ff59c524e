/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
    final Audio71430 audio;

    DialogCancelListener(Audio71430 a) { this.audio = a; }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        this.audio.showingTrackInfo = false;
    }
}
