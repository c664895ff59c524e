/*
 * Receives the ring tone service's success and error broadcasts; onReceive only compares the
 * action string and changes no activity state, so neither result has any effect through this
 * receiver.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71401$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio71401 activity;
	
	public Audio71401$SetRingtoneReceiver(Audio71401 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Both broadcasts are received but need no handling here.
		if (!"com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action);
		}
	}
	
}
