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
      // Each call toggles visibility and flips blinkVisible, so repeated calls make the time
      // view blink.
      if (activity.blinkVisible) {
        activity.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        activity.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      activity.blinkVisible = !activity.blinkVisible;
    }
  }
}
