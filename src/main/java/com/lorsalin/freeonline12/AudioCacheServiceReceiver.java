/*
 * Keeps a reference to the list activity; onReceive copies that field into a local variable and
 * performs no other action for any broadcast.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives broadcasts from the AudioCacheService. */
public class AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio71384 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio71384 current = activity;
    }
}
