/*
 * Receives Audio Cache service broadcasts; onReceive only reads Audio71450.isCacheUpdateEnabled
 * and changes no state.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles messages broadcast from the Audio Cache service.
 */
public class Audio71450$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio71450 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio71450.isCacheUpdateEnabled();
    }
	
}
