/*
 * Listens for the two result broadcasts of SetRingtoneService, which the activity starts from
 * setAsSound, and accepts both without changing any state.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the two ringtone-service actions; both are accepted and take no
 * action.
 */
public class Audio71393$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio71393 activity;

	public Audio71393$SetRingtoneReceiver(Audio71393 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action fails both equals checks and is ignored like the others.
		String action = intent.getAction();

		if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {
			// Nothing to do
		} else if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR"
				.equals(action)) { 
			// Nothing to do
		}
	}
}
