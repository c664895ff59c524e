/*
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts; onReceive
 * reads the action and does nothing further with it.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
    final Audio71384 activity;

    public SetRingtoneReceiver(Audio71384 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
    }
}
