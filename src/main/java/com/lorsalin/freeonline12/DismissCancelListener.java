/*
 * Clears the owner's showingTrackInfo flag when the dialog it listens to is cancelled, for example
 * with Back.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DismissCancelListener
implements DialogInterface.OnCancelListener {
    final Audio71449 owner;

    DismissCancelListener(Audio71449 a) {
        this.owner = a;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.owner.showingTrackInfo = false;
    }
}
