package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for receiving broadcasts from the ringtone service.
 */
public class Audio71403$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio71403 activity;

    public Audio71403$SetRingtoneReceiver(Audio71403 activity) {
        this.activity = activity;
    }

    /**
     * Registered in onStart and removed in onStop. RINGTONE_SET and ERROR both reach this
     * receiver, but neither changes the activity or shows anything.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // No action is taken for either notification.
        if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
