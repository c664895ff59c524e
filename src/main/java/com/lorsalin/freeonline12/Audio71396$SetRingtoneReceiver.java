/*
 * Receives ringtone service results registered in the activity's onStart; onReceive compares the
 * action with RINGTONE_SET and ERROR but changes no state for either.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71396$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio71396 activity;

    public Audio71396$SetRingtoneReceiver(Audio71396 activity) {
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
