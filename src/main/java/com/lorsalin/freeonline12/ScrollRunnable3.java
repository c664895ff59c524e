/*
 * Restores the saved vertical offset trackInfoScrollY on the given scroll view, with the
 * horizontal offset held at 0.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable {

  final Audio71384 mActivity;

  final ScrollView mScrollView;

  ScrollRunnable3(Audio71384 activity, ScrollView scroll_view) {
    this.mActivity = activity;
    this.mScrollView = scroll_view;
  }

  @Override
  public final void run() {
    this.mScrollView.scrollTo(0, this.mActivity.trackInfoScrollY);
  }

}
