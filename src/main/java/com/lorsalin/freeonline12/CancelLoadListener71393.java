/*
 * Cancel hook for Audio71393's dialog 3 that stops a pending track-info task and forgets both the
 * task and its item.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelLoadListener71393 implements DialogInterface.OnCancelListener {
  final Audio71393 activity;

  CancelLoadListener71393(Audio71393 activity) {
    this.activity = activity;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Cleanup runs only when a task exists; cancel(true) may also interrupt its worker thread.
    if (activity.trackInfoTask != null) {
      activity.trackInfoTask.cancel(true);
      activity.trackInfoItem = null;
      activity.trackInfoTask = null;
      // removeDialog drops the managed dialog, so a later showDialog(3) creates it again instead
      // of reusing the old one.
      activity.removeDialog(3);
    }
  }
}
