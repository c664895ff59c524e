/*
 * Cancel hook for Audio71431's info dialog and the counterpart of ClickDismissListener71431. Both
 * write false to showingTrackInfo, so a button or a cancel leaves the flag clear.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the info dialog is cancelled with back or an outside touch.
 */
final class CancelFlagListener71431 implements DialogInterface.OnCancelListener {
    final Audio71431 activity;

    CancelFlagListener71431(Audio71431 a) {
        activity = a;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
