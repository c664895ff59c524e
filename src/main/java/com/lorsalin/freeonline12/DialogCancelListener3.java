/*
 * When the dialog it is attached to is cancelled, it clears the activity's showingTrackInfo flag
 * and does nothing else.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {

    final Audio71446 activity;

    DialogCancelListener3(Audio71446 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.showingTrackInfo = false;
    }
}
