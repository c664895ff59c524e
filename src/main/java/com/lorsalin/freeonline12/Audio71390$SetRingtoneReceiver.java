/*
 * Receives the ringtone service's success and error broadcasts for Audio71390; it recognises both
 * actions and changes no state for either.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71390$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Set by the constructor and kept for the receiver's lifetime.
	 */
	final Audio71390 activity;
	
	public Audio71390$SetRingtoneReceiver(Audio71390 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do here.
		} else if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do here.
		}
	}
}
