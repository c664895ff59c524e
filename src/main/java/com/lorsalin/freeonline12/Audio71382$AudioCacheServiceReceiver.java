/*
 * Broadcast receiver whose onReceive only calls Audio71382.tracksCacheChanges, which returns false
 * and changes no state.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71382$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio71382 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio71382.tracksCacheChanges();
    }
}
