/*
 * Receives the RINGTONE_SET and ERROR broadcasts of SetRingtoneService for the activity it holds;
 * onReceive only compares the incoming action with those two names and changes no state of the
 * activity.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the RINGTONE_SET and ERROR actions of SetRingtoneService, and
 * unregistered in onStop.
 */
public class Audio71425$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio71425 activity;

    public Audio71425$SetRingtoneReceiver(
            Audio71425 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action);
        }
    }
}
