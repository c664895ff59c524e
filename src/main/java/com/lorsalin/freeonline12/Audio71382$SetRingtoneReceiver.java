/*
 * Receiver registered for the ringtone service's RINGTONE_SET and ERROR broadcasts; onReceive
 * reads and compares the action but changes no state and shows nothing.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71382$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio71382 activity;

    public Audio71382$SetRingtoneReceiver(Audio71382 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The comparison result on the next line is not used.
        if (!"com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action);
        }
    }
}
