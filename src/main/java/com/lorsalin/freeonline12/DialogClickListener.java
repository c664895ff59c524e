/*
 * A click on any button of its dialog, whatever the index, clears the activity's showingTrackInfo
 * flag and does nothing else.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {

    final Audio71446 activity;

    DialogClickListener(Audio71446 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.showingTrackInfo = false;
    }
}
