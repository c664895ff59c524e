/*
 * Listens for SetRingtoneService's outcome after setRingtone starts that service, on behalf of the
 * Audio71395 instance passed in.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts. onReceive only
 * compares the action and changes no state.
 */
public class Audio71395$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * The activity that registers this receiver in onStart and unregisters it in onStop.
     */
    final Audio71395 activity;

    public Audio71395$SetRingtoneReceiver(Audio71395 activity) {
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
