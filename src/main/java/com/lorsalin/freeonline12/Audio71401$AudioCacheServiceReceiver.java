/*
 * Receives a broadcast and only copies the activity reference held in its field into a local
 * variable, changing no activity or view state.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71401$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio71401 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio71401 localActivity = activity;
    }

}
