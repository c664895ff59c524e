/*
 * Broadcast receiver that holds a reference to the Audio71440 activity; its onReceive only copies
 * that reference into a local variable.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71440$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Audio71440 activity;

  public void onReceive(Context paramContext, Intent paramIntent) {
    Audio71440 audio71440 = this.activity;
  }
}
