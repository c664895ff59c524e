/*
 * Broadcast receiver tied to one Audio71423 activity, which the constructor stores in a final
 * field.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's success and error broadcasts; both actions are
 * received without changing the activity.
 */
public class Audio71423$SetRingtoneReceiver extends BroadcastReceiver
{
    /**
     * Set once by the constructor; onReceive does not use it.
     */
    final Audio71423 activity;

    public Audio71423$SetRingtoneReceiver(Audio71423 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // The two actions are the ones onStart lists in this receiver's intent filter.
        if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
