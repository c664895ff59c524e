/*
 * A broadcast receiver that Audio71399 registers in onStart for the ringtone-set and
 * ringtone-error actions and unregisters in onStop; it holds the activity but acts on no intent.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71399$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio71399 activity;

    public Audio71399$SetRingtoneReceiver(Audio71399 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ringtone results need no handling here.
    }
}
