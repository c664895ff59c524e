package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps an activity field, but onReceive ignores every intent.
 */
public class Audio71419$AudioCacheServiceReceiver extends BroadcastReceiver  {
  
	Audio71419 activity;

	@Override
    public void onReceive(final Context context, Intent intent) {
    	// Cache service broadcasts need no handling here.
    }
}
