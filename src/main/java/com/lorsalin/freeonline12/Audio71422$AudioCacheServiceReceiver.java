/*
 * Receives broadcasts but takes no action: onReceive has an empty body, and the activity field is
 * not read here.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives audio cache broadcasts; currently ignores them. */
public class Audio71422$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio71422 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
