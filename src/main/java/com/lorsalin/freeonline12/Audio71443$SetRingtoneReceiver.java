/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts while Audio71443 is
 * started, being registered in onStart and removed in onStop, yet takes no action on either one
 * when it arrives.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71443$SetRingtoneReceiver
  extends BroadcastReceiver
{
  final Audio71443 activity;
  
  public Audio71443$SetRingtoneReceiver(Audio71443 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {}
    if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action)) {}
  }
}
