/*
 * When the dialog is cancelled, clears the activity's showingTrackInfo flag so the dialog no
 * longer counts as shown.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DismissCancelListener3 implements DialogInterface.OnCancelListener {
  final Audio71392 activity;

  DismissCancelListener3(Audio71392 activity) {
    this.activity = activity;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    activity.showingTrackInfo = false;
  }
}
