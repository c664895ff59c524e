/*
 * Each run sets the current time view to the state in blinkVisible and then flips the flag, so
 * repeated runs make it blink; nothing happens while the view is null.
 */
package com.lorsalin.freeonline12;

import android.view.View;

final class BlinkRunnable9 implements Runnable {

  final Audio71384 mActivity;

  BlinkRunnable9(Audio71384 activity) {
    this.mActivity = activity;
  }

  @Override
  public final void run() {
    if (this.mActivity.currentTimeView != null) {
      if (this.mActivity.blinkVisible) {
        this.mActivity.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        this.mActivity.currentTimeView.setVisibility(View.INVISIBLE);
      }
      this.mActivity.blinkVisible = !this.mActivity.blinkVisible;
    }
  }

}
