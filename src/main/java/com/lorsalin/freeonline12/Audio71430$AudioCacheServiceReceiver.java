package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds the activity for cache broadcasts; onReceive ignores every intent.
 */
public class Audio71430$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio71430 activity;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no update on this screen.
    }
}
