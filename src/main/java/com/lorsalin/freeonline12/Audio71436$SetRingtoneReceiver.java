/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for an Audio71436 screen,
 * which registers it in onStart and unregisters it in onStop; neither action leads to any work
 * here.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71436$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio71436 activity;

    public Audio71436$SetRingtoneReceiver(Audio71436 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {
            ;
        } else if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action)) {
            ;
        }
    }
}
