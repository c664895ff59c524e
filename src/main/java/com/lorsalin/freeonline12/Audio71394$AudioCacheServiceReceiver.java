/*
 * Receives broadcasts about the audio cache on behalf of the activity held in its field, but
 * onReceive takes no action for any intent.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71394$AudioCacheServiceReceiver extends BroadcastReceiver {
 
    Audio71394 activity;
 
    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache events need no handling here.
    }
}
