package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listener for broadcasts from the SetRingtoneService.
 */
public class Audio71444$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio71444 activity;

	public Audio71444$SetRingtoneReceiver(
			Audio71444 activity) {
		super();
		this.activity = activity;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 *      android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Registered by the activity in onStart for exactly these two actions, and unregistered in
		// onStop.
		final String action = intent.getAction();

		// No action is taken for either broadcast.
		if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
