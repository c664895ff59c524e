/*
 * Failure path for Audio71393's track info lookup. The loading dialog goes away and a long toast
 * reports the error, and no track info dialog opens.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

final class TrackInfoFailedRunnable71393 implements Runnable {
  final Audio71393 activity;

  TrackInfoFailedRunnable71393(Audio71393 activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // Only dialog 3 is closed; the fields and showingTrackInfo stay as they were.
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info,
      Toast.LENGTH_LONG).show();
  }
}
