/*
 * Broadcast receiver tied to an Audio71390 activity through a package-visible field; onReceive
 * only reads that field.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71390$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio71390 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio71390 activity = this.activity;
	}
}
