/*
 * Broadcast receiver that can hold an Audio71392 reference; onReceive reads that field and acts on
 * no broadcast.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71392$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio71392 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio71392 activity = this.activity;
	}
}
