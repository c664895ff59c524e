package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache broadcasts; its onReceive takes no action.
 */
public class Audio71443$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  Audio71443 activity;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Cache broadcasts are ignored by this screen.
  }
}
