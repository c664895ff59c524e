/*
 * Broadcast receiver whose onReceive only copies the activity reference into a local, so delivered
 * intents change nothing.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71375$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio71375 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio71375 current = activity;
	}
}
