/*
 * Resets showingTrackInfo to false when the dialog this listener is registered on gets cancelled,
 * such as by the back key.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class PlayerDialogCancelListenerLegacy implements DialogInterface.OnCancelListener {

    PlayerDialogCancelListenerLegacy(Audio71445 activity) {
        this.activity = activity;
    }

    final Audio71445 activity;

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
