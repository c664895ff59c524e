/*
 * Accepts the ringtone service's success and error broadcasts for Audio71430 between onStart and
 * onStop. Both actions are matched, and neither changes anything on this screen.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71430$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Activity the receiver is registered for. It is kept for the same lifetime as the
     * registration.
     */
    final Audio71430 activity;

    public Audio71430$SetRingtoneReceiver(Audio71430 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
