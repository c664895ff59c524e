/*
 * Cancel hook for Audio71393's track-info dialog, the cancel-side partner of
 * DismissClickListener71393. It only writes false to showingTrackInfo.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class DismissCancelListener71393 implements DialogInterface.OnCancelListener {
  final Audio71393 activity;

  DismissCancelListener71393(Audio71393 activity) {
    this.activity = activity;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Back or an outside touch clears the flag, the same as a dialog button.
    activity.showingTrackInfo = false;
  }
}
