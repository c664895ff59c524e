/*
 * Receives cache service broadcasts without reading the Intent or the activity field: onReceive
 * calls Audio71403.isCacheAutoplayEnabled() and returns.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71403$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio71403 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio71403.isCacheAutoplayEnabled();
    }
}
