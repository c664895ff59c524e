/*
 * Receives the result broadcasts from SetRingtoneService for the Audio71415 activity given to its
 * constructor, telling the RINGTONE_SET action apart from ERROR. The activity registers it in
 * onStart and unregisters it in onStop.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71415$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio71415 activity;

    public Audio71415$SetRingtoneReceiver(Audio71415 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
