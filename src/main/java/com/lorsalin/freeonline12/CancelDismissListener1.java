package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when its dialog is cancelled, ending the display mode.
 */
final class CancelDismissListener1 implements DialogInterface.OnCancelListener
{

    final Audio71441 audio;

    CancelDismissListener1(Audio71441 audio)
    {
        this.audio = audio;
    }

    //This event is fired if the dialog box is canceled, like by pressing the back button.
    public void onCancel(DialogInterface dialogInterface)
    {
        audio.showingTrackInfo = false;
    }
}
