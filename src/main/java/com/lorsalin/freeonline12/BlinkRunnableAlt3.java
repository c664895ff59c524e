package com.lorsalin.freeonline12;

import android.view.View;

final class BlinkRunnableAlt3 implements Runnable {
  final Audio71393 activity;

  BlinkRunnableAlt3(Audio71393 activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    if (activity.timeCurrentView != null) {
      // Each call toggles visibility and flips infoDialogShown, so repeated calls make the time
      // view blink.
      if (activity.infoDialogShown) {
        activity.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        activity.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      activity.infoDialogShown = !activity.infoDialogShown;
    }
  }
}
