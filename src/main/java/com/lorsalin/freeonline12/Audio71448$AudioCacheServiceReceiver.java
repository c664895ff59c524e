package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the AudioCacheService. Nothing is done with them.
 */
public class Audio71448$AudioCacheServiceReceiver extends BroadcastReceiver {

  com.lorsalin.freeonline12.Audio71448 audioActivity;

  /**
   * Every broadcast is accepted and dropped; no activity state changes.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
