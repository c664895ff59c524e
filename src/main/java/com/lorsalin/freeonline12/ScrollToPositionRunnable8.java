/*
 * Scrolls the given view to the activity's saved vertical offset, keeping x at 0; the offset is
 * read when run executes.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollToPositionRunnable8 implements Runnable {
  final Audio71392 activity;
  final ScrollView view;

  ScrollToPositionRunnable8(Audio71392 activity, ScrollView view) {
    this.activity = activity;
    this.view = view;
  }

  @Override
  public void run() {
    view.scrollTo(0, activity.trackInfoScrollY);
  }
}
