/*
 * A broadcast receiver holding an Audio71391 reference; its onReceive copies that reference into a
 * local and does nothing else with the broadcast.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71391$AudioCacheServiceReceiver extends
		BroadcastReceiver {
	Audio71391 activity;

	public Audio71391$AudioCacheServiceReceiver() {
		super();
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final Audio71391 activity = this.activity;
	}
}
