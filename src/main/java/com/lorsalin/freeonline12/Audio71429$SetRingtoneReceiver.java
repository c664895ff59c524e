/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the playlist screen.
 * onReceive reads the action but changes no state, so neither outcome updates the screen.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71429$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio71429 activity;
	
	public Audio71429$SetRingtoneReceiver(Audio71429 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (! "com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action);
		}
	}
}
