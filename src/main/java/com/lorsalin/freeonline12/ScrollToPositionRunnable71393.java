/*
 * Runnable for Audio71393 that applies trackInfoScrollY to one ScrollView when it runs. The field
 * is read then, not at construction.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollToPositionRunnable71393 implements Runnable {
  final Audio71393 activity;
  final ScrollView view;

  ScrollToPositionRunnable71393(Audio71393 activity, ScrollView view) {
    this.activity = activity;
    this.view = view;
  }

  @Override
  public void run() {
    // Only the saved vertical offset is restored; the horizontal offset is set to 0.
    view.scrollTo(0, activity.trackInfoScrollY);
  }
}
