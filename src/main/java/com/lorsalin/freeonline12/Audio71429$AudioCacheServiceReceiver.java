/*
 * Receives broadcasts and ignores every one; its code never reads the activity field.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71429$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio71429 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts are not acted upon.
	}
}
