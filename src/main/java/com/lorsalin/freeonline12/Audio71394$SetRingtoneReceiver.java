/*
 * Listens for the ring-tone service's success and error broadcasts on behalf of the activity; it
 * recognises both actions but does nothing for either.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71394$SetRingtoneReceiver extends BroadcastReceiver {
 
    final Audio71394 activity;
    
    public Audio71394$SetRingtoneReceiver(Audio71394 activity) {
        this.activity = activity;
    }
 
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do.
        } else if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do.
        }
    }
}
