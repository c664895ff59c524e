package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Index i is ignored, so every button of the dialog ends the track info display mode.
 */
final class ClickDismissListener2 implements DialogInterface.OnClickListener
{

    final Audio71442 audio;

    ClickDismissListener2(Audio71442 audio)
    {
        this.audio = audio;
    }

    //This event is fired after clicking a button within the displayed dialog box.
    //Reset the flag of the dialog box display mode.
    public void onClick(DialogInterface dialogInterface, int i)
    {
        audio.showingTrackInfo = false;
    }
}
