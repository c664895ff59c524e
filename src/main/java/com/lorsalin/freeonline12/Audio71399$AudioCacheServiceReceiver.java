/*
 * A broadcast receiver that takes no action on any intent it receives, whatever its action or
 * extras carry.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71399$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio71399 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }

}
