/*
 * Declares a broadcast receiver whose onReceive ignores every intent; its activity field is
 * package-visible and not assigned here.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71420$AudioCacheServiceReceiver
    extends BroadcastReceiver
{
    Audio71420 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }

}
