/*
 * Broadcast receiver that holds the playlist activity in a package-visible field for use in
 * onReceive.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71428$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio71428 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio71428 activity = this.activity;
	}
}
