/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled, for
 * example with the back key.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DismissCancelListener4 implements DialogInterface.OnCancelListener {
    final Audio71425 activity;

    DismissCancelListener4(Audio71425 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
