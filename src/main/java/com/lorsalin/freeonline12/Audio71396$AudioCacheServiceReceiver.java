/*
 * Handles cache-service broadcasts; onReceive only calls isCacheStatusEnabled, which returns
 * false, and ignores the result, so no state changes.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71396$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio71396 activity;

    @Override       
    public void onReceive(Context context, Intent intent) {
        Audio71396.isCacheStatusEnabled();
    }       
}
