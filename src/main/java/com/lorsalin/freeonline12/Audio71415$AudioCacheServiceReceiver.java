/*
 * A broadcast receiver type with an Audio71415 field; its onReceive does nothing with any
 * broadcast.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71415$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio71415 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
