/*
 * Receives audio cache broadcasts for the activity but ignores every intent it gets, leaving
 * playback and list state unchanged.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71389$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio71389 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here
    }
}
