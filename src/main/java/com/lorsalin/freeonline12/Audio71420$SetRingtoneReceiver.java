/*
 * Declares the receiver for the set-ringtone service's result broadcasts, which Audio71420
 * registers in onStart and unregisters in onStop; both branches of onReceive are empty, so neither
 * the success nor the error broadcast changes the activity.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71420$SetRingtoneReceiver
    extends BroadcastReceiver
{
    final Audio71420 activity;

    public Audio71420$SetRingtoneReceiver(Audio71420 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ( "com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action) ) {
        }
        else if ( "com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action) ) {
        }
    }

}
