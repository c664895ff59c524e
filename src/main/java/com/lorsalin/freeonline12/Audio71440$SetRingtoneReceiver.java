/*
 * Receiver for the two ringtone-result actions; the activity builds it with itself in onStart,
 * registers it with a filter for just these actions, and unregisters it in onStop.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This BroadcastReceiver receives result events from the SetRingtoneService while the activity is started.
 */
public class Audio71440$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio71440 activity;

	public Audio71440$SetRingtoneReceiver(Audio71440 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
