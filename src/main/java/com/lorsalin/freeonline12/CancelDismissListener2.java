package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when its dialog is cancelled, leaving the display mode.
 */
final class CancelDismissListener2 implements DialogInterface.OnCancelListener
{

    final Audio71442 audio;

    CancelDismissListener2(Audio71442 audio)
    {
        this.audio = audio;
    }

    //This event is fired if the dialog box is canceled, like by pressing the back button.
    public void onCancel(DialogInterface dialogInterface)
    {
        audio.showingTrackInfo = false;
    }
}
