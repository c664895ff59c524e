/*
 * Accepts the ringtone service's result and error broadcasts for the activity, which registers it
 * in onStart and unregisters it in onStop; neither action changes anything.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Defines a method for receiving broadcasts from the SetRingtoneService.
 */
public class Audio71448$SetRingtoneReceiver extends BroadcastReceiver {

  final com.lorsalin.freeonline12.Audio71448 audioActivity;

  public Audio71448$SetRingtoneReceiver(com.lorsalin.freeonline12.Audio71448 audioActivity) {
    this.audioActivity = audioActivity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // An intent with any other action is ignored as well.
    if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {
    }
    else if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action)) {
    }
  }
}
