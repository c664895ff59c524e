/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast over the activity.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports the failure.
 */
final class ToastErrorRunnable implements Runnable {
  
  final Audio71384 mActivity;
  
  ToastErrorRunnable(Audio71384 activity) {
    this.mActivity = activity;
  }
  
  @Override
  public final void run() {
    this.mActivity.removeDialog(3);
    // LENGTH_LONG keeps the message up longer than the short default.
    Toast.makeText(this.mActivity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
      .show();
  }

}
