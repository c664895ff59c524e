package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference but takes no action on any broadcast it receives.
 */
public class Audio71436$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio71436 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // cache service broadcasts need no handling here
    }
}
