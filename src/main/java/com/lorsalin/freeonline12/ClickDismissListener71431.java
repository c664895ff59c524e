/*
 * Button hook for Audio71431's info dialog. Every button has the same effect, whatever which
 * holds, and CancelFlagListener71431 covers the cancel path.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when a dialog button closes the info dialog.
 */
final class ClickDismissListener71431 implements DialogInterface.OnClickListener {
    final Audio71431 activity;

    ClickDismissListener71431(Audio71431 a) {
        activity = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
