/*
 * Clears the activity's showingTrackInfo flag when its dialog is cancelled, for example with the
 * back key.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DismissCancelListener2 implements DialogInterface.OnCancelListener {

    final Audio71389 activity;

    DismissCancelListener2(Audio71389 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
