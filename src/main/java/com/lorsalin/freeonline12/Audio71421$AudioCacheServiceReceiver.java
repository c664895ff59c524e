/*
 * Accepts broadcasts with an empty onReceive, so nothing it receives changes any state.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71421$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio71421 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
}
