/*
 * Any button click on the dialog clears the activity's showingTrackInfo flag, and the button index
 * is ignored.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class ClickDismissListener1 implements DialogInterface.OnClickListener
{

    final Audio71441 audio;

    ClickDismissListener1(Audio71441 audio)
    {
        this.audio = audio;
    }

    public void onClick(DialogInterface dialogInterface, int i)
    {
        audio.showingTrackInfo = false;
    }
}
